// Stand-in for Minecraft's ClientLevel: the client's copy of the world, with the registries the server sent.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RegistryAccess registries;

    public ClientLevel(RegistryAccess registries) {
        this.registries = registries;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registries;
    }
}
