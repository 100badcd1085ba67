/*
 * Connects the mod's client side to the game. One listener group registers the render pipelines,
 * the open key and its category, and the handlers that pass incoming packets to ClientPackets. On
 * client setup it also points text lookup and client registry access at live client state. The
 * other group polls the open key every tick and clears all client atlas state on logout.
 */
package com.hp.skillatlas.client;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.StackComponents;
import com.hp.skillatlas.client.screen.AtlasScreen;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.data.Texts;
import com.hp.skillatlas.network.EnchantingPreviewPacket;
import com.hp.skillatlas.network.Payload;
import com.hp.skillatlas.network.ProgressPacket;
import com.hp.skillatlas.network.ResultPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

public final class ClientEvents {
    public static final KeyMapping.Category CATEGORY = new KeyMapping.Category(SkillAtlas.id("general"));
    /**
     * Bound to K by default and active only in the in-game conflict context.
     */
    public static final KeyMapping OPEN = new KeyMapping(
            "key.skill_atlas.open",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            CATEGORY);

    private ClientEvents() {
    }

    @EventBusSubscriber(modid = SkillAtlas.MOD_ID, value = Dist.CLIENT)
    public static final class ModBus {
        private ModBus() {
        }

        @SubscribeEvent
        public static void onPipelines(RegisterRenderPipelinesEvent event) {
            event.registerPipeline(Gfx.COLOR_PIPELINE);
            event.registerPipeline(Gfx.TEXTURE_PIPELINE);
        }

        @SubscribeEvent
        public static void onKeys(RegisterKeyMappingsEvent event) {
            // The key category is registered together with the mapping that refers to it.
            event.registerCategory(CATEGORY);
            event.register(OPEN);
        }

        @SubscribeEvent
        public static void onPayloads(RegisterClientPayloadHandlersEvent event) {
            // Each handler ignores the context and forwards the packet to ClientPackets.
            event.register(Payload.TYPE, (p, c) -> ClientPackets.payload(p));
            event.register(ProgressPacket.TYPE, (p, c) -> ClientPackets.progress(p));
            event.register(ResultPacket.TYPE, (p, c) -> ClientPackets.result(p));
            event.register(EnchantingPreviewPacket.TYPE, (p, c) -> ClientPackets.enchantingPreview(p));
        }

        @SubscribeEvent
        public static void onSetup(FMLClientSetupEvent event) {
            // Texts are resolved through the atlas definition the server last sent, in the
            // language selected at the time of lookup.
            Texts.lookup = raw -> ClientAtlas.definition.texts.display(raw,
                    Minecraft.getInstance().getLanguageManager().getSelected());
            StackComponents.clientRegistries = () -> {
                var level = Minecraft.getInstance().level;
                // With no world loaded, an empty registry access is returned instead of null.
                return level == null ? RegistryAccess.EMPTY : level.registryAccess();
            };
        }
    }

    @EventBusSubscriber(modid = SkillAtlas.MOD_ID, value = Dist.CLIENT)
    public static final class ForgeBus {
        private ForgeBus() {
        }

        @SubscribeEvent
        public static void onTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // consumeClick is drained in a loop, so every press queued this tick is handled.
            // Presses made with a screen open or without a player are discarded.
            while (OPEN.consumeClick()) {
                if (mc.player != null && mc.screen == null) {
                    // Until the first full snapshot arrives, a press only shows a message and asks
                    // for one; requestResync keeps this to one outstanding request.
                    if (!ClientAtlas.ready) {
                        mc.gui.setOverlayMessage(Component.translatable("skill_atlas.message.not_ready"), true);
                        ClientAtlas.requestResync();
                        continue;
                    }
                    mc.setScreen(new AtlasScreen());
                }
            }
        }

        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clears partly received chunks and all atlas state, so nothing from this server
            // carries over to the next one.
            ClientPackets.reset();
        }
    }
}
