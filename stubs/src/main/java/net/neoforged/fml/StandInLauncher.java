// Stand-in for the FML loader and dedicated server start: boots the mod on the stand-in host and runs commands as one player.
package net.neoforged.fml;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.client.ClientEvents;
import com.hp.skillatlas.server.ServerEvents;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class StandInLauncher {
    public final MinecraftServer server;
    public final ServerPlayer player;

    private StandInLauncher(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public static StandInLauncher boot(Path runDir, String playerName) {
        // 1. The buses, the mod container and the mod's constructor.
        IEventBus modBus = BusBuilder.builder().build();
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        NetworkRegistry.reset();
        FMLPaths.CONFIGDIR.set(runDir.resolve("config"));
        ModContainer container = new ModContainer(SkillAtlas.MOD_ID);
        ModList.get().add(container);
        new SkillAtlas(modBus, container);
        loadConfig(container, ModConfig.Type.SERVER,
                runDir.resolve("world").resolve("serverconfig").resolve(SkillAtlas.MOD_ID + "-server.toml"));
        loadConfig(container, ModConfig.Type.CLIENT, runDir.resolve("config").resolve(SkillAtlas.MOD_ID + "-client.toml"));

        // 2. The @EventBusSubscriber classes, on the bus their events belong to.
        NeoForge.EVENT_BUS.register(ServerEvents.class);
        modBus.register(ClientEvents.ModBus.class);
        NeoForge.EVENT_BUS.register(ClientEvents.ForgeBus.class);

        // 3. The registration events.
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.add(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        for (Registry<?> registry : registries) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new EntityAttributeModificationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterRenderPipelinesEvent());
        modBus.post(new RegisterClientPayloadHandlersEvent());
        // This is posted here although a dedicated server never runs client setup, because this
        // host runs the client side in the same process.
        modBus.post(new FMLClientSetupEvent());

        // 4. The server, its commands, and one operator player logged in.
        MinecraftServer server = new MinecraftServer(runDir.resolve("world"));
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));

        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, playerName));
        player.setPermissionLevel(4);
        server.getPlayerList().add(player);
        NetworkRegistry.client = player;
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(server.registryAccess());
        mc.player = new LocalPlayer(mc.level, player.getGameProfile());
        NetworkRegistry.clientSidePlayer = mc.player;
        mc.getConnection().getAdvancements().getTree().addAll(server.getAdvancements().getAllAdvancements());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return new StandInLauncher(server, player);
    }

    private static void loadConfig(ModContainer container, ModConfig.Type type, Path file) {
        ModConfigSpec spec = container.getConfig(type);
        if (spec != null) {
            spec.load(file);
        }
    }

    public List<String> command(String line) {
        int chat = player.messages.size();
        int overlay = player.overlay.size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        List<String> out = new ArrayList<>();
        for (Component message : player.messages.subList(chat, player.messages.size())) {
            out.add(message.getString());
        }
        for (Component message : player.overlay.subList(overlay, player.overlay.size())) {
            out.add(message.getString());
        }
        // After each command this host advances 20 ticks, one second at the game's usual rate; no
        // time passes between commands, unlike a running server, which ticks all the time.
        tick(20);
        return out;
    }

    public void tick(int n) {
        Minecraft mc = Minecraft.getInstance();
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
            for (ServerPlayer each : List.copyOf(server.getPlayerList().getPlayers())) {
                each.tickCount++;
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(each));
            }
            if (mc.player != null) {
                mirror(mc.player);
            }
            if (mc.screen != null) {
                mc.screen.tick();
            }
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    // The client's copy of the player's inventory and experience, as the game syncs them.
    private void mirror(LocalPlayer local) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!ItemStack.matches(stack, local.getInventory().getItem(slot))) {
                local.getInventory().setItem(slot, stack.copy());
            }
        }
        local.experienceLevel = player.experienceLevel;
        local.experienceProgress = player.experienceProgress;
        local.totalExperience = player.totalExperience;
    }

    public void stop() {
        for (ServerPlayer each : List.copyOf(server.getPlayerList().getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(each));
            server.getPlayerList().remove(each);
        }
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.player = null;
        mc.level = null;
        NetworkRegistry.client = null;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        // Saved data is written only here on stop, unlike a running Minecraft server, which also
        // autosaves while it runs.
        server.overworld().getDataStorage().save();
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public static void main(String[] args) throws IOException {
        StandInLauncher launcher = boot(Path.of("run"), args.length > 0 ? args[0] : "Dev");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) {
                continue;
            }
            for (String output : launcher.command(line.strip())) {
                System.out.println(output);
            }
        }
        launcher.stop();
    }
}
