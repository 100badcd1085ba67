/*
 * Registers one operator command tree, "skillatlas", open only to sources with gamemaster
 * permission, with reload, points get/add/set, reset and grant branches. Each executor first
 * checks the pool or node id against the current AtlasServer.definition(). An unknown id gets a
 * translatable failure and returns 0 before any player is touched. Changes go through
 * AtlasServer's progress, reset and grant calls. Point edits also resend progress to each player
 * and mark the saved data dirty once. Results are the number of targeted players, except points
 * get, which returns the clamped point value.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.data.PlayerProgress;
import com.hp.skillatlas.data.PointPool;
import com.hp.skillatlas.data.SkillNode;
import com.hp.skillatlas.data.Texts;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Operator commands.
 */
public final class AtlasCommands {
    /**
     * Both providers read definition() each time suggestions are asked for, so after a successful
     * reload they offer the new pool and node ids.
     */
    private static final SuggestionProvider<CommandSourceStack> POOLS =
            (c, b) -> SharedSuggestionProvider.suggest(AtlasServer.definition().pools.keySet(), b);
    private static final SuggestionProvider<CommandSourceStack> NODES =
            (c, b) -> SharedSuggestionProvider.suggest(AtlasServer.definition().nodes.keySet(), b);

    private AtlasCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Argument ranges are enforced by Brigadier before any executor runs: add takes
        // -1,000,000,000,000 to 1,000,000,000,000, so it can subtract, while set takes 0 to
        // 1,000,000,000,000. Grant levels run 0 to 100. Omitting the node in reset passes null,
        // meaning every node, and omitting the level in grant passes -1, meaning the node's
        // maximum.
        d.register(Commands.literal("skillatlas")
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("reload").executes(c -> {
                    // reload() reports success as a boolean; the success message counts nodes in
                    // the definition as it stands after the reload, and the failure message shows
                    // AtlasServer.loadError().
                    if (AtlasServer.reload()) {
                        c.getSource().sendSuccess(() -> Component.translatable(
                                "skill_atlas.command.reload.ok", AtlasServer.definition().nodes.size()), true);
                        return 1;
                    }
                    c.getSource().sendFailure(Component.translatable(
                            "skill_atlas.command.reload.failed", AtlasServer.loadError()));
                    return 0;
                }))
                .then(Commands.literal("points")
                        .then(Commands.literal("get")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("pool", StringArgumentType.word()).suggests(POOLS)
                                                .executes(c -> {
                                                    ServerPlayer player = EntityArgument.getPlayer(c, "player");
                                                    String pool = StringArgumentType.getString(c, "pool");
                                                    // Checked before reading progress, so an unknown
                                                    // pool never reaches points().
                                                    if (!AtlasServer.definition().pools.containsKey(pool)) {
                                                        c.getSource().sendFailure(Component.translatable(
                                                                "skill_atlas.error.missing_pool", pool));
                                                        return 0;
                                                    }
                                                    long value = AtlasServer.progress(player).points(pool);
                                                    c.getSource().sendSuccess(() -> Component.translatable(
                                                            "skill_atlas.command.points.get", player.getDisplayName(),
                                                            value, poolName(pool, c.getSource())), false);
                                                    // A command result is an int, so large balances are
                                                    // clamped: 3,000,000,000 points returns 2147483647.
                                                    return (int) Math.min(Integer.MAX_VALUE, value);
                                                }))))
                        .then(Commands.literal("add")
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .then(Commands.argument("pool", StringArgumentType.word()).suggests(POOLS)
                                                .then(Commands.argument("amount",
                                                                LongArgumentType.longArg(-1_000_000_000_000L, 1_000_000_000_000L))
                                                        .executes(c -> points(c, true))))))
                        .then(Commands.literal("set")
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .then(Commands.argument("pool", StringArgumentType.word()).suggests(POOLS)
                                                .then(Commands.argument("amount",
                                                                LongArgumentType.longArg(0L, 1_000_000_000_000L))
                                                        .executes(c -> points(c, false)))))))
                .then(Commands.literal("reset")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(c -> reset(c, null))
                                .then(Commands.argument("node", StringArgumentType.word()).suggests(NODES)
                                        .executes(c -> reset(c, StringArgumentType.getString(c, "node"))))))
                .then(Commands.literal("grant")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("node", StringArgumentType.word()).suggests(NODES)
                                        .executes(c -> grant(c, -1))
                                        .then(Commands.argument("level", IntegerArgumentType.integer(0, 100))
                                                .executes(c -> grant(c, IntegerArgumentType.getInteger(c, "level"))))))));
    }

    /**
     * Unknown ids fall back to the raw id as plain text. Defined pools get their name resolved for
     * this source through AtlasServer.text, with the id passed alongside to Texts.component,
     * coloured with the pool's colour.
     */
    private static Component poolName(String id, CommandSourceStack source) {
        PointPool p = AtlasServer.definition().pools.get(id);
        if (p == null) {
            return Component.literal(id);
        }
        return Texts.component(AtlasServer.text(p.name, source), p.id)
                .withStyle(s -> s.withColor(p.color));
    }

    /**
     * Shared by add and set. The pool is validated once before the loop, so a bad pool leaves
     * every target unchanged.
     */
    private static int points(CommandContext<CommandSourceStack> c, boolean add) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(c, "targets");
        String pool = StringArgumentType.getString(c, "pool");
        if (!AtlasServer.definition().pools.containsKey(pool)) {
            c.getSource().sendFailure(Component.translatable("skill_atlas.error.missing_pool", pool));
            return 0;
        }
        long amount = LongArgumentType.getLong(c, "amount");
        for (ServerPlayer player : targets) {
            PlayerProgress p = AtlasServer.progress(player);
            if (add) {
                p.addPoints(pool, amount);
            } else {
                p.setPoints(pool, amount);
            }
            // Each player is sent their updated progress right after their own change.
            AtlasServer.sendProgress(player);
        }
        // Marked dirty once per command rather than per player.
        AtlasServer.data().setDirty();
        String key = add ? "skill_atlas.command.points.add" : "skill_atlas.command.points.set";
        c.getSource().sendSuccess(() -> Component.translatable(key,
                amount, poolName(pool, c.getSource()), targets.size()), true);
        return targets.size();
    }

    /**
     * A null node resets every node the player currently has levels for; otherwise only the named
     * node is reset.
     */
    private static int reset(CommandContext<CommandSourceStack> c, String node) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(c, "targets");
        // Only an explicitly named node is validated; the null case has nothing to look up.
        if (node != null && !AtlasServer.definition().nodes.containsKey(node)) {
            c.getSource().sendFailure(Component.translatable("skill_atlas.error.missing_node", node));
            return 0;
        }
        for (ServerPlayer player : targets) {
            // Built fresh per player, so the all-nodes case copies that player's level keys into a
            // separate list instead of passing the key set itself.
            List<String> nodes = new ArrayList<>();
            if (node == null) {
                nodes.addAll(AtlasServer.progress(player).levels().keySet());
            } else {
                nodes.add(node);
            }
            AtlasServer.reset(player, nodes);
        }
        c.getSource().sendSuccess(() -> Component.translatable("skill_atlas.command.reset", targets.size()), true);
        return targets.size();
    }

    /**
     * level is -1 when the argument was omitted, otherwise 0 to 100 from the parser.
     */
    private static int grant(CommandContext<CommandSourceStack> c, int level) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(c, "targets");
        String id = StringArgumentType.getString(c, "node");
        SkillNode node = AtlasServer.definition().nodes.get(id);
        if (node == null) {
            c.getSource().sendFailure(Component.translatable("skill_atlas.error.missing_node", id));
            return 0;
        }
        // Omitted level (-1) becomes node.maxLevel(), while an explicit 0 stays 0. So a node with
        // maxLevel 5 is granted 5 unless a level is typed.
        int target = level < 0 ? node.maxLevel() : level;
        int applied = 0;
        for (ServerPlayer player : targets) {
            // Overwritten on each pass, so the message reports the level returned for the last
            // target in iteration order; it stays 0 if there are no targets.
            applied = AtlasServer.grant(player, node, target);
        }
        // Copied into a local that is never reassigned, because the message lambda below cannot
        // capture applied, which changes in the loop.
        int shown = applied;
        c.getSource().sendSuccess(() -> Component.translatable("skill_atlas.command.grant",
                Texts.component(AtlasServer.text(node.name, c.getSource()), node.id), shown, targets.size()), true);
        return targets.size();
    }
}
