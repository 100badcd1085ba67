// Stand-in for Minecraft's PlayerList: the players currently on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().name().toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT))) {
                return player;
            }
        }
        return null;
    }

    // Stand-in: joins a player (no networking); the caller posts the login event.
    public void add(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    // Stand-in: removes a player; the caller posts the logout event.
    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
