// Stand-in for Minecraft's ServerPlayer: a player on the server, with language, permission level and captured chat.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PermissionsChangedEvent;

public class ServerPlayer extends Player {
    // Stand-in: chat messages sent to this player (overlay = false), oldest first.
    public final List<Component> messages = new ArrayList<>();
    // Stand-in: action-bar messages sent to this player (overlay = true), oldest first.
    public final List<Component> overlay = new ArrayList<>();

    private final MinecraftServer server;
    private String language = "en_us";
    private PermissionLevel permissionLevel = PermissionLevel.ALL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public String getLanguage() {
        return language;
    }

    // Stand-in: the client language the player reported.
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Only recorded here, while Minecraft's ServerPlayer sends the message to the client.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? this.overlay : messages).add(message);
    }

    public PermissionSet permissions() {
        return LevelBasedPermissionSet.forLevel(permissionLevel);
    }

    // Stand-in: sets the operator level (0..4) and posts PermissionsChangedEvent when it changes.
    public void setPermissionLevel(int level) {
        PermissionLevel next = PermissionLevel.byId(level);
        if (next != permissionLevel) {
            permissionLevel = next;
            NeoForge.EVENT_BUS.post(new PermissionsChangedEvent(this));
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissions(), false);
    }
}
