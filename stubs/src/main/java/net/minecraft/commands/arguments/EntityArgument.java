// Stand-in for Minecraft's EntityArgument: a player target argument (@s, @a, @p or a player name).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) {
                throw new CommandSyntaxException("Missing selector type: " + reader.context(reader.getCursor()));
            }
            char type = reader.peek();
            // Only @s, @a and @p are accepted here; Minecraft also parses @r and @e.
            if (type != 's' && type != 'a' && type != 'p') {
                throw new CommandSyntaxException("Unknown selector type '@" + type + "': " + reader.context(start));
            }
            reader.skip();
            // Minecraft parses bracketed selector options such as [distance=..5]; this stub
            // rejects them.
            if (reader.canRead() && reader.peek() == '[') {
                throw new CommandSyntaxException("Selector arguments are not supported: " + reader.context(reader.getCursor()));
            }
            selector = new EntitySelector(String.valueOf(type), null);
        } else {
            String name = reader.readUnquotedString();
            if (name.isEmpty()) {
                throw new CommandSyntaxException("Invalid name or UUID: " + reader.context(start));
            }
            selector = new EntitySelector(null, name);
        }
        if (single && selector.allowsMultiple()) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        }
        return selector;
    }
}
