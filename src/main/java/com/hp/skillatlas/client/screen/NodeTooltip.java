/*
 * Builds the text lines of a skill node's hover tooltip from the client's cached atlas definition,
 * player progress, experience and inventory. The shared build method lays out, in order, the name,
 * a coloured state line with level, the description, current-level rewards, the next level's
 * rewards and costs, prerequisites, and an action hint. The two public entry points differ only in
 * whether prerequisites and hints are included. Edit mode adds detail such as reward specifics and
 * item NBT. Affordability and prerequisite status are shown by colouring lines green or red.
 */
package com.hp.skillatlas.client.screen;

import com.hp.skillatlas.client.ClientAtlas;
import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.data.AtlasDefinition;
import com.hp.skillatlas.data.AtlasLogic;
import com.hp.skillatlas.data.ItemCost;
import com.hp.skillatlas.data.PlayerProgress;
import com.hp.skillatlas.data.Prerequisite;
import com.hp.skillatlas.data.Reward;
import com.hp.skillatlas.data.SkillLevel;
import com.hp.skillatlas.data.SkillNode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Builds the node tooltip: name, state, description, current and next level
 * rewards, costs (including extra items), and prerequisites with a met/unmet
 * mark.
 */
public final class NodeTooltip {
    /**
     * Plain 24-bit RGB values with no alpha byte, as passed to withColor.
     */
    private static final int HEADER = 0xECC873, MUTED = 0x8A93A8, OK = 0x8EDB7A, BAD = 0xE0685A;

    private NodeTooltip() {}

    /** Full breakdown including prerequisite and action hint lines. */
    public static List<Component> lines(SkillNode n) {
        return build(n, true);
    }

    /** The node body without prerequisite and action hint lines. */
    public static List<Component> details(SkillNode n) {
        return build(n, false);
    }

    /**
     * Reads the static client state at call time, so ClientAtlas.definition and
     * ClientAtlas.progress must already be populated. When hints is false, the prerequisite block
     * and the trailing hint line are both skipped.
     */
    private static List<Component> build(SkillNode n, boolean hints) {
        AtlasDefinition d = ClientAtlas.definition;
        PlayerProgress p = ClientAtlas.progress;
        List<Component> out = new ArrayList<>();

        out.add(Names.node(n));
        AtlasLogic.State st = AtlasLogic.state(d, n, p, ClientAtlas::hasItems, ClientAtlas.experiencePoints());
        // Clamping keeps the levels lookups in range. For example, progress level 5 on a
        // three-level node gives lv 3: current rewards come from levels[2], and the next-level
        // block is skipped.
        int lv = Math.min(p.level(n.id), n.maxLevel());
        // Masking drops any alpha byte, so 0xFF8EDB7A becomes 0x8EDB7A.
        int sc = Names.stateColor(st) & 0xFFFFFF;
        MutableComponent status = Names.state(st).withStyle(s -> s.withColor(sc));
        // Single-level nodes that are not yet learned show no "level x/y" suffix.
        if (n.maxLevel() > 1 || lv > 0)
            status = status.append(Component.literal("  "))
                    .append(Component.translatable("skill_atlas.ui.level", lv, n.maxLevel())
                            .withStyle(s -> s.withColor(MUTED)));
        out.add(status);

        List<Component> desc = Names.tooltipLines(n.tooltip);
        if (!desc.isEmpty()) { out.add(Component.empty()); out.addAll(desc); }

        // Edit mode turns on detailed reward text and the NBT suffix on item costs.
        boolean detailed = ClientAtlas.editMode;
        if (lv > 0) {
            // Levels are stored zero-based, so level lv is at index lv - 1.
            SkillLevel cur = n.levels.get(lv - 1);
            if (!cur.rewards.isEmpty()) {
                out.add(Component.empty());
                out.add(Component.translatable("skill_atlas.ui.current_rewards")
                        .withStyle(s -> s.withColor(HEADER)));
                for (Reward r : cur.rewards)
                    out.add(Component.literal(" \u2022 ").append(Names.reward(r, detailed)));
            }
        }

        if (lv < n.maxLevel()) {
            // Index lv is the level the player would gain next. At lv 0 this is the learn level,
            // which is why the heading switches to "learn" below.
            SkillLevel next = n.levels.get(lv);
            out.add(Component.empty());
            // Cost is billed either in experience or in the node's point pool.
            String pool = d.poolOf(n);
            boolean xpCost = d.usesExperience(n, next);
            // Compares against experience or the node's pool balance. With cost 5 and 4 points
            // held, the cost line turns red.
            long have = xpCost ? ClientAtlas.experiencePoints() : p.points(pool);
            int pc = have >= next.cost ? OK : BAD;   // enough points?
            // Built here but only added under the costs heading, after the reward list.
            Component cost = (xpCost
                    ? Component.translatable("skill_atlas.ui.experience_cost", next.cost)
                    : Component.translatable("skill_atlas.ui.point_cost", next.cost, Names.pool(pool)))
                    .withStyle(s -> s.withColor(pc));
            String rewardTitle = lv == 0 ? "skill_atlas.ui.learn_rewards" : "skill_atlas.ui.next_rewards";
            out.add(Component.translatable(rewardTitle).withStyle(s -> s.withColor(HEADER)));
            if (next.rewards.isEmpty())
                out.add(Component.literal(" \u2022 ").append(Component.translatable("skill_atlas.ui.no_rewards")
                        .withStyle(s -> s.withColor(MUTED))));
            for (Reward r : next.rewards)
                out.add(Component.literal(" \u2022 ").append(Names.reward(r, detailed)));

            out.add(Component.empty());
            out.add(Component.translatable("skill_atlas.ui.costs").withStyle(s -> s.withColor(HEADER)));
            out.add(Component.literal(" \u2022 ").append(cost));
            if (!next.items.isEmpty()) {
                out.add(Component.translatable("skill_atlas.ui.extra_items")
                        .withStyle(s -> s.withColor(HEADER)));
                // The counts line up by index with next.items, so owned[i] is the count held for
                // items.get(i).
                int[] owned = ClientAtlas.ownedItems(next.items);
                for (int i = 0; i < next.items.size(); i++) {
                    ItemCost it = next.items.get(i);
                    int ic = owned[i] >= it.count ? OK : BAD;   // green only when owned
                    MutableComponent line = Component.literal(" \u2022 ")
                            .append(Component.translatable("skill_atlas.ui.item_cost", Names.item(it), owned[i], it.count)
                                    .withStyle(s -> s.withColor(ic)));
                    // In edit mode, also show the required NBT of the item.
                    if (detailed && !it.nbt.isEmpty())
                        line = line.append(Component.literal(" " + it.nbt)
                                .withStyle(s -> s.withColor(MUTED)));
                    out.add(line);
                }
            }
        }

        List<Prerequisite> pres = prerequisites(n);
        // Prerequisites are listed only on unlearned nodes, unless edit mode is on, and only in
        // the full variant.
        if (!pres.isEmpty() && hints && (lv == 0 || detailed)) {
            out.add(Component.empty());
            // The heading tells whether every listed prerequisite is required or just one of them.
            out.add(Component.translatable(n.requireAll ? "skill_atlas.ui.requires_all" : "skill_atlas.ui.requires_any")
                    .withStyle(s -> s.withColor(HEADER)));
            for (Prerequisite pre : pres) out.add(prerequisite(pre));
        }

        if (hints) {
            // Edit mode replaces the learn hint. The learn hint appears only for nodes the player
            // can act on now.
            if (ClientAtlas.editMode) {
                out.add(Component.empty());
                out.add(Component.translatable("skill_atlas.ui.hint_edit_node")
                        .withStyle(s -> s.withColor(MUTED)));
            } else if (st == AtlasLogic.State.AVAILABLE || st == AtlasLogic.State.UPGRADABLE) {
                out.add(Component.empty());
                out.add(Component.translatable("skill_atlas.ui.hint_learn")
                        .withStyle(s -> s.withColor(MUTED)));
            }
        }
        return out;
    }

    public static List<Prerequisite> prerequisites(SkillNode n) {
        // Drops prerequisites that point at node ids absent from the loaded definition, so they
        // are neither listed nor counted for the heading check.
        return n.prerequisites.stream().filter(pre -> ClientAtlas.definition.nodes.containsKey(pre.node)).toList();
    }

    public static MutableComponent prerequisite(Prerequisite pre) {
        // Checked against the client's cached progress, so the mark reflects the last synced
        // state.
        boolean met = pre.met(ClientAtlas.progress);
        MutableComponent line = Component.literal(met ? " \u2714 " : " \u2718 ")
                .withStyle(s -> s.withColor(met ? OK : BAD))
                .append(Names.nodeById(pre.node));
        // A prerequisite level above zero adds the required level and the player's current level
        // for that node.
        if (pre.level > 0)
            line.append(Component.translatable("skill_atlas.ui.prerequisite_level",
                    pre.level, ClientAtlas.progress.level(pre.node)));
        return line;
    }
}
