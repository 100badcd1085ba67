/*
 * Each test boots a fresh game with the player Dev in a temporary run folder and runs /skillatlas
 * commands through it. It checks both the chat lines each command returns and the player's
 * progress afterwards. The points, grant and reset subcommands are covered, as are the refusal
 * lines for unknown skill or pool ids. Max health is read through the player's attribute, so the
 * tests also check that granting or resetting health_1 reaches the attribute.
 */
package com.hp.skillatlas.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hp.skillatlas.network.LearnPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.fml.StandInLauncher;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AtlasCommandsTest {
    /**
     * JUnit supplies a new empty directory for each test, so config and saved progress never carry
     * over from one test to the next.
     */
    @TempDir
    Path run;
    StandInLauncher mc;

    @BeforeEach
    void boot() {
        // The commands below target the player by the name given here.
        mc = StandInLauncher.boot(run, "Dev");
    }

    @AfterEach
    void stop() {
        mc.stop();
    }

    private long points(String pool) {
        // Reads the current balance of one point pool by id, such as "combat".
        return AtlasServer.progress(mc.player).points(pool);
    }

    @Test
    void pointsGetAddAndSet() {
        // Dev starts with 1 combat point, so adding 5 gives the 6 checked below.
        assertEquals(List.of("Dev has 1 Combat Points"), mc.command("/skillatlas points get Dev combat"));
        assertEquals(List.of("Gave 5 Combat Points to 1 players"), mc.command("/skillatlas points add Dev combat 5"));
        assertEquals(6, points("combat"));
        // The set command uses @s, and the check reads mc.player, so the selector resolves to the
        // same player as the named form.
        assertEquals(List.of("Set Mining Points to 3 for 1 players"), mc.command("/skillatlas points set @s mining 3"));
        assertEquals(3, points("mining"));
    }

    @Test
    void grantWithAndWithoutLevel() {
        // The last argument sets the level directly; without it, as for health_1 below, the node
        // ends at level 1.
        assertEquals(List.of("Set Fortune to level 2 for 1 players"), mc.command("/skillatlas grant Dev fortune 2"));
        assertEquals(2, AtlasServer.progress(mc.player).level("fortune"));
        mc.command("/skillatlas grant Dev health_1");
        assertEquals(1, AtlasServer.progress(mc.player).level("health_1"));
        // Base max health is 20, so level 1 of health_1 is expected to add exactly one point.
        assertEquals(21, mc.player.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(1, points("combat"), "a grant is not paid for");
    }

    @Test
    void resetRefundsThePointsSpent() {
        // Learning through the packet the client sends costs the single starting combat point,
        // unlike a command grant.
        ClientPacketDistributor.sendToServer(new LearnPacket("health_1"));
        assertEquals(1, AtlasServer.progress(mc.player).level("health_1"));
        assertEquals(0, points("combat"));
        // Resetting hands back the point that was spent and removes the health bonus, taking max
        // health back to 20.
        assertEquals(List.of("Reset the skills of 1 players"), mc.command("/skillatlas reset Dev health_1"));
        assertEquals(0, AtlasServer.progress(mc.player).level("health_1"));
        assertEquals(1, points("combat"));
        assertEquals(20, mc.player.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
    }

    @Test
    void missingNodeOrPoolIsRefused() {
        // Each unknown id is answered with a single line naming the id.
        assertEquals(List.of("No skill with the id nosuchnode"), mc.command("/skillatlas grant Dev nosuchnode"));
        assertEquals(List.of("No point pool with the id nosuchpool"), mc.command("/skillatlas points add Dev nosuchpool 1"));
        assertEquals(List.of("No skill with the id nosuchnode"), mc.command("/skillatlas reset Dev nosuchnode"));
    }
}
