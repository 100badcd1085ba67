/*
 * Checks how the server writes, loads and reloads its atlas definition under config/skill_atlas in
 * a temporary run folder, and that player progress outlasts a restart. The first boot is expected
 * to write a default atlas of 146 nodes, 7 categories and 6 pools, plus an English language file.
 * Later boots read whatever that file holds. A failed reload keeps the last good definition in
 * memory but flags the load as failed, and client edits are refused until a good file is reloaded.
 */
package com.hp.skillatlas.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.hp.skillatlas.client.ClientAtlas;
import com.hp.skillatlas.network.ResultPacket;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.StandInLauncher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AtlasServerTest {
    @TempDir
    Path run;

    private Path atlas() {
        // The file exists only after a boot has written the default, so every test boots before
        // reading it.
        return run.resolve("config/skill_atlas/atlas.json");
    }

    @Test
    void firstStartWritesTheDefaultAtlas() throws Exception {
        StandInLauncher mc = StandInLauncher.boot(run, "Dev");
        assertEquals(146, AtlasServer.definition().nodes.size());
        assertEquals(7, AtlasServer.definition().categories.size());
        assertEquals(6, AtlasServer.definition().pools.size());
        // Node names are stored in the atlas as translation keys, and their English text goes to
        // the language file.
        assertTrue(Files.readString(atlas()).contains("\"skill_atlas.atlas.node.haste.name\""));
        assertTrue(Files.readString(run.resolve("config/skill_atlas/lang/en_us.json")).contains("\"Haste\""));
        mc.stop();
    }

    @Test
    void anEditedAtlasIsLoaded() throws Exception {
        // Booting once and stopping leaves the default file on disk, so the edit below has
        // something to change.
        StandInLauncher.boot(run, "Dev").stop();
        // The replace changes every match of the exact text "count": 10, so it depends on that
        // spacing in the written JSON; only the combat pool is checked.
        String text = Files.readString(atlas()).replace("\"count\": 10", "\"count\": 3");
        Files.writeString(atlas(), text, StandardCharsets.UTF_8);
        StandInLauncher mc = StandInLauncher.boot(run, "Dev");
        assertEquals(3, AtlasServer.definition().pools.get("combat").count);
        mc.stop();
    }

    @Test
    void aBrokenFileKeepsThePreviousAtlasLockedUntilReloaded() throws Exception {
        StandInLauncher mc = StandInLauncher.boot(run, "Dev");
        String good = Files.readString(atlas());
        // An unterminated JSON array, so parsing fails on reload.
        Files.writeString(atlas(), "{\"nodes\": [", StandardCharsets.UTF_8);
        List<String> out = mc.command("/skillatlas reload");
        assertTrue(out.get(0).startsWith("Skill atlas failed to load: "), out.toString());
        assertTrue(AtlasServer.loadFailed());
        // The previous 146-node definition is still served after the failure.
        assertEquals(146, AtlasServer.definition().nodes.size());
        List<ResultPacket> results = new ArrayList<>();
        // Even an empty batch of edits is answered through the callback with the load_failed error
        // key instead of being applied.
        ClientAtlas.edit(new JsonArray(), results::add);
        assertEquals("skill_atlas.error.load_failed", results.get(0).key());

        Files.writeString(atlas(), good, StandardCharsets.UTF_8);
        // Writing back the saved text and reloading clears the failure flag and reports the node
        // count.
        assertEquals(List.of("Skill atlas reloaded: 146 skills"), mc.command("/skillatlas reload"));
        assertFalse(AtlasServer.loadFailed());
        mc.stop();
    }

    @Test
    void progressSurvivesAStopAndANewStart() {
        StandInLauncher mc = StandInLauncher.boot(run, "Dev");
        // Progress set by command in one run must be read back after a new boot in the same
        // folder, so it has to be stored in the run folder by the time stop returns.
        mc.command("/skillatlas points set Dev mining 42");
        mc.command("/skillatlas grant Dev haste 3");
        mc.stop();
        mc = StandInLauncher.boot(run, "Dev");
        assertEquals(42, AtlasServer.progress(mc.player).points("mining"));
        assertEquals(3, AtlasServer.progress(mc.player).level("haste"));
        mc.stop();
    }
}
