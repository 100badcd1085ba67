/*
 * Entry points for packets the client receives. Definition chunks are reassembled and handed to
 * ClientAtlas as full snapshots or patches. Progress and edit results also go to ClientAtlas, and
 * results are then passed on to an open atlas screen.
 */
package com.hp.skillatlas.client;

import com.hp.skillatlas.client.screen.AtlasScreen;
import com.hp.skillatlas.data.PlayerProgress;
import com.hp.skillatlas.network.EnchantingPreviewPacket;
import com.hp.skillatlas.network.Payload;
import com.hp.skillatlas.network.PayloadAssembler;
import com.hp.skillatlas.network.ProgressPacket;
import com.hp.skillatlas.network.ResultPacket;
import com.hp.skillatlas.server.EnchantmentMenuState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.EnchantmentMenu;

public final class ClientPackets {
    private static final PayloadAssembler ASSEMBLER = new PayloadAssembler(Payload.TO_CLIENT_CHUNK);

    private ClientPackets() {
    }

    public static void payload(Payload p) {
        PayloadAssembler.Complete c = ASSEMBLER.accept(p);
        // Null until the final chunk of a message has arrived.
        if (c == null) {
            return;
        }
        // Completed messages of any other kind are ignored.
        if (c.kind() == Payload.FULL) {
            ClientAtlas.onFull(c.json());
        } else if (c.kind() == Payload.PATCH) {
            ClientAtlas.onPatch(c.json());
        }
    }

    public static void progress(ProgressPacket p) {
        ClientAtlas.onProgress(PlayerProgress.load(p.progress()), p.canEdit());
    }

    public static void result(ResultPacket r) {
        // ClientAtlas handles the result first, so the request's callback and undo recording run
        // before the screen reacts.
        ClientAtlas.onResult(r);
        AtlasScreen screen = AtlasScreen.current();
        if (screen != null) {
            screen.onResult(r);
        }
    }

    public static void reset() {
        ASSEMBLER.clear();
        ClientAtlas.reset();
    }

    // Ignored unless the player still has the enchanting menu the preview was made for open.
    public static void enchantingPreview(EnchantingPreviewPacket packet) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && player.containerMenu instanceof EnchantmentMenu menu
                && menu.containerId == packet.menuId()) {
            ((EnchantmentMenuState) menu).skillAtlas$preview(packet.preview().copy());
        }
    }
}
