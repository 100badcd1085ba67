package com.hp.skillatlas.client;

import com.hp.skillatlas.ItemCosts;
import com.hp.skillatlas.SkillAttributes;
import com.hp.skillatlas.data.AtlasLogic;
import com.hp.skillatlas.data.Category;
import com.hp.skillatlas.data.Icon;
import com.hp.skillatlas.data.ItemCost;
import com.hp.skillatlas.data.Json;
import com.hp.skillatlas.data.PointPool;
import com.hp.skillatlas.data.Reward;
import com.hp.skillatlas.data.RewardOperation;
import com.hp.skillatlas.data.RewardType;
import com.hp.skillatlas.data.RuleType;
import com.hp.skillatlas.data.SkillNode;
import com.hp.skillatlas.data.Texts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/** Readable labels for the ids the skill data refers to; unknown ids fall back to the raw id. */
public final class Names {
    /** Field-validation errors whose first argument is a field name worth translating. */
    private static final Set<String> FIELD_ERRORS = Set.of(
            "skill_atlas.error.bad_field", "skill_atlas.error.too_long",
            "skill_atlas.error.range", "skill_atlas.error.too_many", "skill_atlas.error.bad_resource");

    private Names() {}

    // ===== Skill definition objects =====

    /** A node's name, as UI text. */
    public static MutableComponent node(SkillNode n) {
        return Texts.component(n.name, n.id);
    }

    /** A node's plain display name, for inline placeholders. */
    public static String nodePlain(SkillNode n) {
        return Texts.strip(node(n).getString());
    }

    /** A node's name by id, or the raw id when the id is unknown. */
    public static MutableComponent nodeById(String id) {
        SkillNode n = ClientAtlas.definition.nodes.get(id);
        return n == null ? Component.literal(id) : node(n);
    }

    /** A category's name, as UI text. */
    public static MutableComponent category(Category c) {
        return Texts.component(c.name, c.id);
    }

    /** A pool's name, rendered in the pool's own color. */
    public static MutableComponent pool(PointPool p) {
        return Texts.component(p.name, p.id).withStyle(s -> s.withColor(p.color));
    }

    /** A pool by id; the empty id is the experience-level currency. */
    public static MutableComponent pool(String id) {
        if (id.isEmpty()) {
            // The empty pool id is the experience-level currency and always uses this fixed color.
            // Keep it in step with the opaque value in poolColor.
            return Component.translatable("skill_atlas.ui.experience_currency").withStyle(s -> s.withColor(0xBE8EFF));
        }
        PointPool p = ClientAtlas.definition.pools.get(id);
        return p == null ? Component.literal(id) : pool(p);
    }

    /** A pool's theme color, opaque; falls back for the experience currency and unknown ids. */
    public static int poolColor(String id) {
        if (id.isEmpty()) return 0xFFBE8EFF; // experience-level currency
        PointPool p = ClientAtlas.definition.pools.get(id);
        // Pool colors are RGB without alpha, so the alpha byte is forced on: 0x3366CC becomes
        // 0xFF3366CC.
        return p == null ? 0xFFECC873 : 0xFF000000 | p.color;
    }

    /** A tooltip body as lines; may be translation-ready. */
    public static List<Component> tooltipLines(String raw) {
        List<Component> out = new ArrayList<>();
        if (raw == null || raw.isEmpty()) return out;
        String text = Texts.component(raw).getString();
        // The limit of -1 keeps trailing empty strings, so "a\n\n" yields three lines and blank
        // lines are kept.
        for (String line : text.split("\n", -1)) {
            out.add(Component.literal(line).withStyle(s -> s.withColor(0xB8BED0)));
        }
        return out;
    }

    // ===== Minecraft ids =====

    private static Identifier rl(String id) {
        Identifier r = Identifier.tryParse(id);
        // Unparsable ids become minecraft:air, so registry lookups never receive null.
        return r == null ? Identifier.fromNamespaceAndPath("minecraft", "air") : r;
    }

    /** An attribute's display name. */
    public static MutableComponent attribute(String id) {
        Attribute a = BuiltInRegistries.ATTRIBUTE.getValue(rl(id));
        return a == null ? Component.literal(id) : Component.translatable(a.getDescriptionId());
    }

    /** A mob effect's display name. */
    public static MutableComponent effect(String id) {
        MobEffect e = BuiltInRegistries.MOB_EFFECT.getValue(rl(id));
        return e == null ? Component.literal(id) : e.getDisplayName().copy();
    }

    /** A block/item tag's readable name; falls back to the raw {@code #tag}. */
    public static MutableComponent tag(String id) {
        String raw = id.startsWith("#") ? id.substring(1) : id;
        // Both separators become dots: "#minecraft:logs/oak" gives the key
        // skill_atlas.tag.minecraft.logs.oak and the fallback "#minecraft:logs/oak".
        String key = "skill_atlas.tag." + raw.replace(':', '.').replace('/', '.');
        return Component.translatableWithFallback(key, "#" + raw);
    }

    /** A kill/interact/consume target: entity type, block, item, advancement, or tag. */
    public static MutableComponent target(RuleType type, String id) {
        if (id.startsWith("#")) return tag(id);
        Identifier r = rl(id);
        switch (type.targets) {
            case ENTITY -> {
                EntityType<?> t = BuiltInRegistries.ENTITY_TYPE.getValue(r);
                // The containsKey check stops a defaulted registry's default entry from being
                // shown for an unknown id. Unknown ids fall through to the raw id.
                if (t != null && BuiltInRegistries.ENTITY_TYPE.containsKey(r)) return t.getDescription().copy();
            }
            case BLOCK -> {
                Block b = BuiltInRegistries.BLOCK.getValue(r);
                if (b != null && BuiltInRegistries.BLOCK.containsKey(r)) return b.getName();
            }
            case ITEM -> {
                Item i = BuiltInRegistries.ITEM.getValue(r);
                if (i != null && BuiltInRegistries.ITEM.containsKey(r)) return new ItemStack(i).getHoverName().copy();
            }
            case ADVANCEMENT -> {
                // With no connection, or for advancements without a display, this falls through to
                // the raw id.
                if (Minecraft.getInstance().getConnection() != null) {
                    ClientAdvancements adv = Minecraft.getInstance().getConnection().getAdvancements();
                    AdvancementHolder a = adv.get(r);
                    if (a != null && a.value().display().isPresent()) {
                        return a.value().display().orElseThrow().getTitle().copy();
                    }
                }
            }
            default -> {}
        }
        return Component.literal(id);
    }

    /** An item's readable name; falls back to the raw id when the item id is unknown. */
    public static MutableComponent item(ItemCost c) {
        // Unknown items return the raw id before any stack is built, so the barrier fallback's
        // name never appears here.
        if (ItemCosts.item(c.item) == Items.AIR) return Component.literal(c.item);
        // The cached stack is shared, so only its name is taken, copied into a new component that
        // callers may restyle.
        return Icons.stack(new Icon("item", c.item, c.nbt)).getHoverName().copy();
    }

    /** A number for UI, rounded to three decimals. */
    public static String number(double v) {
        // Rounds half up to three decimals: 1.23456 shows as 1.235.
        return Json.trim(Math.round(v * 1000.0) / 1000.0);
    }

    /** A number with an explicit sign, for additive attribute deltas. */
    private static String signed(double v) {
        // Zero counts as positive and shows as "+0".
        if (v >= 0) return "+" + number(v);
        return number(v);
    }

    /** A potion/enchant amplifier, as a roman numeral for the low levels every player knows. */
    public static MutableComponent amplifier(int amplifier) {
        if (amplifier < 10) return Component.translatable("enchantment.level." + (amplifier + 1));
        return Component.literal(String.valueOf(amplifier + 1));
    }

    /** A reward's readable summary; {@code details} carries the literal command for hovers. */
    public static MutableComponent reward(Reward r, boolean details) {
        switch (r.type) {
            case ATTRIBUTE -> {
                String value;
                if (r.operation == RewardOperation.ADD) {
                    // ADD amounts are shown as given, with "%" only where SkillAttributes marks
                    // the attribute as a percentage.
                    value = signed(r.amount) + (SkillAttributes.percent(r.target) ? "%" : "");
                } else {
                    // Other operations hold a fraction: 0.15 shows as "+15%".
                    value = signed(r.amount * 100) + "%";
                }
                return Component.translatable("skill_atlas.reward.attribute", attribute(r.target), value)
                        .withStyle(s -> s.withColor(0x8EDB7A));
            }
            case EFFECT -> {
                MutableComponent name = effect(r.target).append(" ").append(amplifier(r.amplifier));
                // The interval is in ticks at 20 per second: 100 shows as "5".
                return Component.translatable("skill_atlas.reward.effect", name, number(r.interval / 20.0))
                        .withStyle(s -> s.withColor(0x7FC8FF));
            }
            case IMMUNITY -> {
                return Component.translatable("skill_atlas.reward.immunity", effect(r.target))
                        .withStyle(s -> s.withColor(0xC493FF));
            }
            default -> {
                // Only detailed views reveal the command itself, with a leading slash added.
                if (details) {
                    return Component.translatable("skill_atlas.reward.command.detail", "/" + r.target)
                            .withStyle(s -> s.withColor(0xECC873));
                }
                return Component.translatable("skill_atlas.reward.command").withStyle(s -> s.withColor(0xECC873));
            }
        }
    }

    /** The readable name of a reward type. */
    public static MutableComponent rewardType(RewardType t) {
        return Component.translatable("skill_atlas.reward_type." + t.key);
    }

    /** The readable name of an attribute-reward operation. */
    public static MutableComponent operation(RewardOperation o) {
        return Component.translatable("skill_atlas.operation." + o.key);
    }

    /** The readable name of a rule type. */
    public static MutableComponent ruleType(RuleType t) {
        return Component.translatable("skill_atlas.rule_type." + t.key);
    }

    /** A rule's readable summary, with its readable targets. */
    public static MutableComponent earn(PointPool p) {
        MutableComponent targets;
        if (p.targets.isEmpty()) {
            // An empty target list means any target, narrowed to any hostile when the pool is
            // hostile-only.
            targets = p.hostileOnly() ? Component.translatable("skill_atlas.ui.any_hostile") : Component.translatable("skill_atlas.ui.any");
        } else {
            targets = target(p.method, p.targets.get(0));
            if (p.targets.size() > 1) {
                // Only the first target is named and the rest are counted: three targets give the
                // first name plus 2.
                targets = Component.translatable("skill_atlas.ui.and_more", targets, p.targets.size() - 1);
            }
            if (p.hostileOnly()) targets = Component.translatable("skill_atlas.ui.hostile_of", targets);
        }
        return Component.translatable("skill_atlas.rule_desc." + p.method.key, targets, p.count);
    }

    /**
     * A category rule's progress toward its threshold, counting the per-rule cap once it bites.
     */
    public static MutableComponent earnProgress(PointPool p, long counter, long awarded) {
        // A limit of 0 or less means no cap. Once the awarded total reaches a positive cap,
        // progress is replaced by a done line.
        if (p.limit > 0 && awarded >= p.limit) {
            return Component.translatable("skill_atlas.ui.points.rule_done").withStyle(s -> s.withColor(0xE0685A));
        }
        // movement counters are shown scaled down by 100.
        Object progress = p.method == RuleType.MOVEMENT ? number(counter / 100.0) : counter;
        MutableComponent line = Component.translatable("skill_atlas.ui.category_rule_progress", progress, p.count)
                .withStyle(s -> s.withColor(0x7FD8C8));
        if (p.limit > 0) {
            line = line.append(Component.literal("  "))
                    .append(Component.translatable("skill_atlas.ui.points.rule_limit", awarded, p.limit)
                            .withStyle(s -> s.withColor(0x8A93A8)));
        }
        return line;
    }

    /** A node's readable state. */
    public static MutableComponent state(AtlasLogic.State s) {
        return Component.translatable("skill_atlas.state." + s.name().toLowerCase(Locale.ROOT));
    }

    /** The palette color for a node state. */
    public static int stateColor(AtlasLogic.State s) {
        return switch (s) {
            case LOCKED -> 0xFF8A93A8;
            case AVAILABLE -> 0xFF5FD6C8;
            // a problem state, not the normal available one.
            case UNAFFORDABLE -> 0xFFE0685A;
            case LEARNED -> 0xFFECC873;
            case UPGRADABLE -> 0xFF8EDB7A;
            case MAXED -> 0xFFC493FF;
        };
    }

    // ===== Server errors =====

    /**
     * A server error, with its first parameter translated where it is a known field name.
     */
    public static Component error(String key, List<String> args) {
        // Copying to Object[] lets the first argument be swapped for a Component in place.
        Object[] parts = args.toArray();
        if (FIELD_ERRORS.contains(key) && !args.isEmpty()) {
            String field = "skill_atlas.field." + args.get(0);
            // The raw field name is kept when no translation exists for it.
            if (I18n.exists(field)) parts[0] = Component.translatable(field);
        }
        return Component.translatable(key, parts);
    }
}
