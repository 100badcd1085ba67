// Stand-in for Minecraft's ClientPacketListener: the client connection's advancements and registries (those of the client level).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ClientAdvancements advancements = new ClientAdvancements();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ClientAdvancements getAdvancements() {
        return advancements;
    }

    public RegistryAccess registryAccess() {
        return minecraft.level != null ? minecraft.level.registryAccess() : RegistryAccess.EMPTY;
    }
}
