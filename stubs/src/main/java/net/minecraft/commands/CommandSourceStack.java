// Stand-in for Minecraft's CommandSourceStack: who runs a command, with which permissions, and where its output goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions, boolean silent) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
        this.silent = silent;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public CommandSourceStack withPermission(PermissionSet permissions) {
        return new CommandSourceStack(server, player, permissions, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, player, permissions, true);
    }

    /**
     * broadcastToOps is ignored here; in Minecraft, true also sends the message to other
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (!silent) {
            deliver(message.get());
        }
    }

    public void sendFailure(Component message) {
        if (!silent) {
            deliver(message);
        }
    }

    private void deliver(Component message) {
        if (player != null) {
            player.sendSystemMessage(message, false);
        } else {
            LOGGER.info(message.getString());
        }
    }
}
