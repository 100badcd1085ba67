/*
 * Checks what the server sends a player's client, and when. Each test boots a fresh game with Dev
 * logged in. It then drives logins, logouts, block breaks, permission changes and client requests,
 * and reads the packets the client received. received drains the per-player queue. fullAndProgress
 * checks for a run of kind 1 Payload parts that reassemble into the full definition, followed by
 * one ProgressPacket. Several tests tick 10 and drain first, so a sync pending from boot does not
 * mix into what they count.
 */
package com.hp.skillatlas.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hp.skillatlas.data.AtlasDefinition;
import com.hp.skillatlas.data.EditOps;
import com.hp.skillatlas.data.PlayerProgress;
import com.hp.skillatlas.network.Payload;
import com.hp.skillatlas.network.PayloadAssembler;
import com.hp.skillatlas.network.ProgressPacket;
import com.hp.skillatlas.network.ResultPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.StandInLauncher;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncTest {
    @TempDir
    Path run;
    StandInLauncher mc;

    @BeforeEach
    void boot() {
        mc = StandInLauncher.boot(run, "Dev");
    }

    @AfterEach
    void stop() {
        mc.stop();
    }

    // The packets the player's client received since the last call.
    private List<CustomPacketPayload> received() {
        // The registry's list is cleared in place, so it is copied first and the caller keeps the
        // copy.
        List<CustomPacketPayload> received = NetworkRegistry.received(mc.player);
        List<CustomPacketPayload> out = List.copyOf(received);
        received.clear();
        return out;
    }

    // Checks the packets are a full definition in kind 1 parts followed by the progress, as the client reads them.
    private PlayerProgress fullAndProgress(List<CustomPacketPayload> packets) {
        assertFalse(packets.isEmpty(), "nothing received");
        PayloadAssembler assembler = new PayloadAssembler(Payload.TO_CLIENT_CHUNK);
        PayloadAssembler.Complete full = null;
        // Every packet but the last must be a definition part; the last is read as the progress.
        for (CustomPacketPayload packet : packets.subList(0, packets.size() - 1)) {
            assertEquals(1, assertInstanceOf(Payload.class, packet).kind);
            // Each accept before the last part must return null; an earlier non-null result means
            // parts kept coming after the definition was complete.
            assertNull(full, "parts after the end of the definition");
            full = assembler.accept((Payload) packet);
        }
        assertNotNull(full, packets.toString());
        assertFalse(full.json().get("locked").getAsBoolean());
        AtlasDefinition definition = AtlasDefinition.fromJson(full.json().getAsJsonObject("definition"));
        // These are the nodes the server loads at boot: 146 of them, with haste named Haste in
        // en_us.
        assertEquals(146, definition.nodes.size());
        assertEquals("Haste", definition.texts.display(definition.nodes.get("haste").name, "en_us"));
        return progress(packets.get(packets.size() - 1));
    }

    private PlayerProgress progress(CustomPacketPayload packet) {
        return PlayerProgress.load(assertInstanceOf(ProgressPacket.class, packet).progress());
    }

    private void request(int kind) {
        // The body is an empty JSON object; only the kind tells the server what is asked (2 for a
        // full resync, 3 for progress only, in these tests).
        for (Payload part : Payload.split((byte) kind, new JsonObject(), Payload.TO_SERVER_CHUNK)) {
            ClientPacketDistributor.sendToServer(part);
        }
    }

    private List<Payload> moveHaste(int x) {
        // Each moved node is the array ["haste", x, 0].
        JsonArray node = new JsonArray();
        node.add("haste");
        node.add(x);
        node.add(0);
        JsonObject op = new JsonObject();
        op.addProperty("op", "move");
        op.add("nodes", new JsonArray());
        op.getAsJsonArray("nodes").add(node);
        JsonArray ops = new JsonArray();
        ops.add(op);
        // A chunk size of 16 forces several parts, and 7 is the request id that comes back in the
        // ResultPacket.
        return Payload.split((byte) 1, EditOps.request(7, ops), 16);
    }

    @Test
    void loginSeedsPoolsOnceAndSendsDefinitionAndProgress() {
        // Logging in during boot seeded one combat point, and the second login posted below must
        // not add another.
        assertEquals(1, fullAndProgress(received()).points("combat"));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(mc.player));
        PlayerProgress synced = fullAndProgress(received());
        assertEquals(1, synced.points("combat"), "a second login does not seed again");
        assertEquals(1, synced.points("mining"));
        assertEquals(0, synced.points("farming"));
        assertEquals(1, AtlasServer.progress(mc.player).points("combat"));
    }

    @Test
    void pointGainsAndPermissionChangesAreSyncedInTheNextPulse() {
        mc.tick(10); // the sync the operator level set at boot scheduled
        received();
        for (int i = 0; i < 8; i++) {
            // Eight diamond ore breaks, after which the test expects 2 mining points.
            NeoForge.EVENT_BUS.post(new BreakBlockEvent(mc.player, Blocks.DIAMOND_ORE.defaultBlockState()));
        }
        assertEquals(List.of(), received(), "batched, not sent at once");
        mc.tick(10);
        List<CustomPacketPayload> sent = received();
        assertEquals(1, sent.size(), sent.toString());
        assertEquals(2, progress(sent.get(0)).points("mining"));
        mc.tick(10);
        assertEquals(List.of(), received(), "sent once");

        // A permission change alone must trigger a progress sync, now with canEdit false.
        mc.player.setPermissionLevel(0);
        mc.tick(10);
        sent = received();
        assertEquals(1, sent.size(), sent.toString());
        assertFalse(((ProgressPacket) sent.get(0)).canEdit());
    }

    @Test
    void resyncRequestIsAnsweredOncePerHundredTicks() {
        mc.tick(10); // the sync the operator level set at boot scheduled
        received();
        request(2);
        fullAndProgress(received());
        // 99 ticks after an answer, a second request is ignored; one more tick opens the window
        // again.
        mc.tick(99);
        request(2);
        assertEquals(List.of(), received());
        mc.tick(1);
        request(2);
        fullAndProgress(received());
    }

    @Test
    void progressRequestIsAnsweredOncePerTenTicks() {
        mc.command("/skillatlas points set Dev farming 4");
        received();
        request(3);
        List<CustomPacketPayload> sent = received();
        assertEquals(1, sent.size(), sent.toString());
        assertEquals(4, progress(sent.get(0)).points("farming"));
        // 9 ticks after an answer, a second request is ignored; the 10th tick allows it.
        mc.tick(9);
        request(3);
        assertEquals(List.of(), received());
        mc.tick(1);
        request(3);
        assertEquals(1, received().size());
    }

    @Test
    void logoutForgetsHalfReceivedEditsAndCooldowns() {
        List<Payload> parts = moveHaste(200);
        // More than one part is needed, so all but the last part can be sent before the logout.
        assertTrue(parts.size() > 1);
        request(2);
        for (Payload part : parts.subList(0, parts.size() - 1)) {
            ClientPacketDistributor.sendToServer(part);
        }
        // The logout must drop the parts received so far, so the last part sent afterwards
        // completes nothing and haste stays at x = 0.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(mc.player));
        ClientPacketDistributor.sendToServer(parts.get(parts.size() - 1));
        assertEquals(0, AtlasServer.definition().nodes.get("haste").x, "the edit was forgotten");

        received();
        // This resync is answered at once, which shows the logout also cleared the cooldown
        // started by the request(2) above.
        request(2);
        fullAndProgress(received());
        for (Payload part : moveHaste(200)) {
            ClientPacketDistributor.sendToServer(part);
        }
        assertEquals(200, AtlasServer.definition().nodes.get("haste").x);
        List<CustomPacketPayload> sent = received();
        // The last packet reports request 7 as successful, with an empty message and an empty
        // list.
        assertEquals(new ResultPacket(7, true, "", List.of()), sent.get(sent.size() - 1));
    }
}
