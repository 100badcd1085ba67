/*
 * Validates an edited atlas definition against the game's registries, checking only the nodes,
 * categories and pools listed in the changes. Node and category icons and item costs must name
 * real items with parseable component data, rewards must name real attributes or effects, and pool
 * targets must exist in the registry their rule type uses. A failed check throws AtlasException
 * with a translation key. Editors without gamemaster permission may not change any node's command
 * rewards.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.ItemCosts;
import com.hp.skillatlas.StackComponents;
import com.hp.skillatlas.data.AtlasDefinition;
import com.hp.skillatlas.data.AtlasException;
import com.hp.skillatlas.data.Category;
import com.hp.skillatlas.data.EditOps;
import com.hp.skillatlas.data.Icon;
import com.hp.skillatlas.data.ItemCost;
import com.hp.skillatlas.data.PointPool;
import com.hp.skillatlas.data.Reward;
import com.hp.skillatlas.data.RewardType;
import com.hp.skillatlas.data.SkillLevel;
import com.hp.skillatlas.data.SkillNode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.Items;

public final class RegistryCheck {
    private RegistryCheck() {}

    public static void check(AtlasDefinition before, AtlasDefinition after, EditOps.Changes changes, ServerPlayer editor) {
        // Gamemaster permission is what allows editing command rewards.
        boolean trusted = editor.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        for (String id : changes.nodes) {
            SkillNode n = after.nodes.get(id);
            // Ids of removed nodes have no entry in after and are skipped.
            if (n == null) continue;
            icon(n.icon);
            for (SkillLevel level : n.levels) {
                for (Reward r : level.rewards) reward(r);
                for (ItemCost c : level.items) item(c.item, c.nbt);
            }
            // Compares the ordered command lists; a new node is compared against an empty list, so
            // adding any command is refused without permission.
            if (!trusted && !commands(n).equals(commands(before.nodes.get(id)))) {
                throw new AtlasException("skill_atlas.error.command_permission");
            }
        }
        for (String id : changes.categories) {
            Category c = after.categories.get(id);
            if (c != null) icon(c.icon);
        }
        MinecraftServer server = editor.level().getServer();
        for (String id : changes.pools) {
            PointPool p = after.pools.get(id);
            if (p == null) continue;
            for (String t : p.targets) {
                // Tag targets are not checked against any registry.
                if (t.startsWith("#")) continue;
                Identifier rl = Identifier.parse(t);
                boolean known = switch (p.method.targets) {
                    case NONE -> true;
                    case ENTITY -> BuiltInRegistries.ENTITY_TYPE.containsKey(rl);
                    case BLOCK -> BuiltInRegistries.BLOCK.containsKey(rl);
                    case ITEM -> BuiltInRegistries.ITEM.containsKey(rl);
                    // Advancements are looked up on the running server; with no server the target
                    // counts as unknown.
                    case ADVANCEMENT -> server != null && server.getAdvancements().get(rl) != null;
                };
                if (!known) throw new AtlasException("skill_atlas.error.unknown_target", t);
            }
        }
    }

    /**
     * Collects command reward targets across all levels in order; a null node yields an empty
     * list.
     */
    private static List<String> commands(SkillNode n) {
        List<String> out = new ArrayList<>();
        if (n == null) return out;
        for (SkillLevel level : n.levels) {
            for (Reward r : level.rewards) if (r.type == RewardType.COMMAND) out.add(r.target);
        }
        return out;
    }

    private static void icon(Icon icon) {
        // Texture icons name no item and are not checked.
        if (icon.isTexture()) return;
        item(icon.id, icon.nbt);
    }

    private static void item(String id, String nbt) {
        // An id that resolves to air is rejected as unknown.
        if (ItemCosts.item(id) == Items.AIR) throw new AtlasException("skill_atlas.error.unknown_item", id);
        if (!nbt.isEmpty()) {
            try {
                // Parsing is done only to validate; any runtime error is rethrown as a bad-nbt
                // error carrying its message.
                StackComponents.patch(nbt);
            } catch (RuntimeException e) {
                throw new AtlasException("skill_atlas.error.bad_nbt", e.getMessage());
            }
        }
    }

    private static void reward(Reward r) {
        // Command rewards are not checked here; their changes are governed by the permission
        // check.
        if (r.type == RewardType.COMMAND) return;
        Identifier rl = Identifier.parse(r.target);
        if (r.type == RewardType.ATTRIBUTE) {
            if (!BuiltInRegistries.ATTRIBUTE.containsKey(rl)) {
                throw new AtlasException("skill_atlas.error.unknown_attribute", r.target);
            }
        } else if (!BuiltInRegistries.MOB_EFFECT.containsKey(rl)) {
            throw new AtlasException("skill_atlas.error.unknown_effect", r.target);
        }
    }
}
