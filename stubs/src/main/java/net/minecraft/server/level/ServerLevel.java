// Stand-in for Minecraft's ServerLevel: the server's level, with its game rules, saved data and the server's registries.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /**
     * Game rules start fresh for each level here, unlike Minecraft, which reads them from the
     * saved world data.
     */
    private final GameRules gameRules = new GameRules();
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve("data"));
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }
}
