// Stand-in for Minecraft's EntitySelector: a parsed player target (@s, @a, @p or a name) resolved against the source.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String selector;
    private final String playerName;

    public EntitySelector(String selector, String playerName) {
        this.selector = selector;
        this.playerName = playerName;
    }

    public boolean allowsMultiple() {
        return "a".equals(selector);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> found = new ArrayList<>();
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            if (player != null) {
                found.add(player);
            }
        } else if ("s".equals(selector)) {
            if (source.getPlayer() != null) {
                found.add(source.getPlayer());
            }
        } else if ("a".equals(selector)) {
            found.addAll(all);
        } else if ("p".equals(selector)) {
            ServerPlayer self = source.getPlayer();
            // With no player as source, @p measures distance from the origin here; Minecraft
            // measures from the source's own position.
            double x = self == null ? 0 : self.getX();
            double y = self == null ? 0 : self.getY();
            double z = self == null ? 0 : self.getZ();
            all.stream()
                    .min(Comparator.comparingDouble(p -> (p.getX() - x) * (p.getX() - x)
                            + (p.getY() - y) * (p.getY() - y) + (p.getZ() - z) * (p.getZ() - z)))
                    .ifPresent(found::add);
        }
        return found;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return found.get(0);
    }
}
