// Stand-in for Minecraft's MinecraftServer: one world directory with its overworld, players, commands and registries.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public class MinecraftServer {
    private static Registry<Enchantment> enchantments;
    private static Registry<DamageType> damageTypes;

    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final ServerLevel overworld;
    private RegistryAccess.Frozen registryAccess;

    /**
     * Only an overworld is made, and nothing is loaded from disk, unlike Minecraft, which loads
     * every dimension and the world data at startup.
     */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this);
    }

    // The built-in registries plus the data-driven ones (enchantments, damage types); the data-driven ones are
    // built once per JVM so that their holders stay the same across server restarts.
    private static synchronized RegistryAccess.Frozen createRegistries() {
        if (enchantments == null) {
            enchantments = new Registry<>(Registries.ENCHANTMENT);
            Enchantments.bootstrap(enchantments);
            damageTypes = new Registry<>(Registries.DAMAGE_TYPE);
            DamageTypes.bootstrap(damageTypes);
        }
        List<Registry<?>> all = new ArrayList<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            all.add(registry);
        }
        all.add(enchantments);
        all.add(damageTypes);
        return RegistryAccess.of(all.toArray(Registry<?>[]::new));
    }

    // Stand-in: the world directory given to the constructor.
    public Path getWorldPath() {
        return worldDir;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess.Frozen registryAccess() {
        if (registryAccess == null) {
            registryAccess = createRegistries();
        }
        return registryAccess;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }
}
