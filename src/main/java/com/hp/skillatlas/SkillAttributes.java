/*
 * Declares the player attributes that skills change through a deferred register. It attaches each
 * one to the player entity type when the attribute modification event fires. It also offers
 * helpers to read a value with a zero fallback, to decide percent formatting by full id, and to
 * turn fractional values into whole rewards by a random roll. register(bus) must run on the mod
 * event bus first: it fills the registry and subscribes onAttributes, and the holders used there
 * resolve only after registration.
 */
package com.hp.skillatlas;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom attributes assigned to players by skills. All are syncable.
 */
public final class SkillAttributes {
    /**
     * Nothing in this register exists in the game until register(bus) attaches it to the event
     * bus.
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, SkillAtlas.MOD_ID);

    /**
     * Arguments are the translation key, default 0, minimum -100 and maximum 10000, so the value
     * may go negative to act as a penalty; the attribute clamps its computed value into that
     * range.
     */
    public static final DeferredHolder<Attribute, Attribute> HEALING_EFFICIENCY = ATTRIBUTES.register("healing_efficiency",
            () -> new RangedAttribute("attribute.name." + SkillAtlas.MOD_ID + ".healing_efficiency", 0.0, -100.0, 10000.0)
                    .setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> EXPERIENCE_GAIN = ATTRIBUTES.register("experience_gain",
            () -> new RangedAttribute("attribute.name." + SkillAtlas.MOD_ID + ".experience_gain", 0.0, -100.0, 10000.0)
                    .setSyncable(true));
    /**
     * Looting and fortune run from 0 to 100 and are absent from PERCENT, so they display as plain
     * numbers.
     */
    public static final DeferredHolder<Attribute, Attribute> LOOTING = ATTRIBUTES.register("looting",
            () -> new RangedAttribute("attribute.name." + SkillAtlas.MOD_ID + ".looting", 0.0, 0.0, 100.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> FORTUNE = ATTRIBUTES.register("fortune",
            () -> new RangedAttribute("attribute.name." + SkillAtlas.MOD_ID + ".fortune", 0.0, 0.0, 100.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> MINING_SPEED = ATTRIBUTES.register("mining_speed",
            () -> new RangedAttribute("attribute.name." + SkillAtlas.MOD_ID + ".mining_speed", 0.0, -100.0, 10000.0).setSyncable(true));
    /**
     * Chance attributes like this one cap at 100 and are listed in PERCENT.
     */
    public static final DeferredHolder<Attribute, Attribute> STONE_MINERAL_CHANCE =
            ATTRIBUTES.register("stone_mineral_chance", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".stone_mineral_chance", 0.0, 0.0, 100.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> MINING_EXPERIENCE =
            ATTRIBUTES.register("mining_experience", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".mining_experience", 0.0, -100.0, 10000.0).setSyncable(true));
    /**
     * Its lower bound is 0, unlike mining_experience, so it cannot go negative; it is also absent
     * from PERCENT.
     */
    public static final DeferredHolder<Attribute, Attribute> HARVEST_EXPERIENCE =
            ATTRIBUTES.register("harvest_experience", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".harvest_experience", 0.0, 0.0, 10000.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> FISHING_LURE =
            ATTRIBUTES.register("fishing_lure", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".fishing_lure", 0.0, 0.0, 100.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> FISHING_LUCK =
            ATTRIBUTES.register("fishing_luck", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".fishing_luck", 0.0, 0.0, 100.0).setSyncable(true));
    /**
     * The registry path is enchanting_cap, not a name built from the field, so PERCENT and the
     * translation key both use enchanting_cap.
     */
    public static final DeferredHolder<Attribute, Attribute> ENCHANTING_LEVEL_CHANCE =
            ATTRIBUTES.register("enchanting_cap", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".enchanting_cap", 0.0, 0.0, 100.0).setSyncable(true));
    /**
     * Capped at 16 and shown as a plain number.
     */
    public static final DeferredHolder<Attribute, Attribute> JUMP_HEIGHT = ATTRIBUTES.register("jump_height",
            () -> new RangedAttribute("attribute.name." + SkillAtlas.MOD_ID + ".jump_height", 0.0, 0.0, 16.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> FALL_DAMAGE_REDUCTION =
            ATTRIBUTES.register("fall_damage_reduction", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".fall_damage_reduction", 0.0, 0.0, 100.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> SMELTING_SPEED =
            ATTRIBUTES.register("smelting_speed", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".smelting_speed", 0.0, 0.0, 10000.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> RAW_ORE_DOUBLE_CHANCE =
            ATTRIBUTES.register("raw_ore_double_chance", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".raw_ore_double_chance", 0.0, 0.0, 100.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> FUEL_EFFICIENCY =
            ATTRIBUTES.register("fuel_efficiency", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".fuel_efficiency", 0.0, 0.0, 10000.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> SMELTING_EXPERIENCE =
            ATTRIBUTES.register("smelting_experience", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".smelting_experience", 0.0, 0.0, 10000.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> LAPIS_SAVING =
            ATTRIBUTES.register("lapis_saving", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".lapis_saving", 0.0, 0.0, 100.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> ENCHANTING_REFUND =
            ATTRIBUTES.register("enchanting_refund", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".enchanting_refund", 0.0, 0.0, 100.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> BOOK_COPY =
            ATTRIBUTES.register("book_copy", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".book_copy", 0.0, 0.0, 100.0).setSyncable(true));
    /**
     * Ranges only from 0 to 1 and is absent from PERCENT, so a value of 1 displays as 1, not 100%.
     */
    public static final DeferredHolder<Attribute, Attribute> ENCHANTING_INSIGHT =
            ATTRIBUTES.register("enchanting_insight", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".enchanting_insight", 0.0, 0.0, 1.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> ELYTRA_SPEED =
            ATTRIBUTES.register("elytra_speed", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".elytra_speed", 0.0, 0.0, 10000.0).setSyncable(true));
    /**
     * Also limited to 0 through 1 and shown as a plain number.
     */
    public static final DeferredHolder<Attribute, Attribute> CROP_REPLANTING =
            ATTRIBUTES.register("crop_replanting", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".crop_replanting", 0.0, 0.0, 1.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> HARVEST_YIELD =
            ATTRIBUTES.register("harvest_yield", () -> new RangedAttribute(
                    "attribute.name." + SkillAtlas.MOD_ID + ".harvest_yield", 0.0, 0.0, 10000.0).setSyncable(true));

    /**
     * Attributes whose value is a percentage and should be displayed as such.
     * Flat-bonus attributes are absent and display as plain numbers.
     */
    private static final Set<String> PERCENT = Set.of(
            SkillAtlas.MOD_ID + ":healing_efficiency",
            SkillAtlas.MOD_ID + ":experience_gain",
            SkillAtlas.MOD_ID + ":mining_speed",
            SkillAtlas.MOD_ID + ":stone_mineral_chance",
            SkillAtlas.MOD_ID + ":mining_experience",
            SkillAtlas.MOD_ID + ":enchanting_cap",
            SkillAtlas.MOD_ID + ":fall_damage_reduction",
            SkillAtlas.MOD_ID + ":smelting_speed",
            SkillAtlas.MOD_ID + ":raw_ore_double_chance",
            SkillAtlas.MOD_ID + ":fuel_efficiency",
            SkillAtlas.MOD_ID + ":smelting_experience",
            SkillAtlas.MOD_ID + ":lapis_saving",
            SkillAtlas.MOD_ID + ":enchanting_refund",
            SkillAtlas.MOD_ID + ":book_copy",
            SkillAtlas.MOD_ID + ":elytra_speed",
            SkillAtlas.MOD_ID + ":harvest_yield");

    /**
     * Holds only static members; never instantiated.
     */
    private SkillAttributes() {
    }

    /**
     * Pass the mod event bus so that registration and the attribute modification event both reach
     * this class.
     */
    public static void register(IEventBus bus) {
        // Binds the deferred register so the entries are created during registry loading; the
        // holders stay unresolved until then.
        ATTRIBUTES.register(bus);
        // Listens on the same bus, where the modification event fires after the attributes exist.
        bus.addListener(SkillAttributes::onAttributes);
    }

    /**
     * Adds every declared attribute to players with its registered default of 0. An attribute left
     * out here has no instance on players, and value() would then return 0 for it.
     */
    private static void onAttributes(EntityAttributeModificationEvent event) {
        event.add(EntityType.PLAYER, HEALING_EFFICIENCY);
        event.add(EntityType.PLAYER, EXPERIENCE_GAIN);
        event.add(EntityType.PLAYER, LOOTING);
        event.add(EntityType.PLAYER, FORTUNE);
        event.add(EntityType.PLAYER, MINING_SPEED);
        event.add(EntityType.PLAYER, STONE_MINERAL_CHANCE);
        event.add(EntityType.PLAYER, MINING_EXPERIENCE);
        event.add(EntityType.PLAYER, HARVEST_EXPERIENCE);
        event.add(EntityType.PLAYER, FISHING_LURE);
        event.add(EntityType.PLAYER, FISHING_LUCK);
        event.add(EntityType.PLAYER, ENCHANTING_LEVEL_CHANCE);
        event.add(EntityType.PLAYER, JUMP_HEIGHT);
        event.add(EntityType.PLAYER, FALL_DAMAGE_REDUCTION);
        event.add(EntityType.PLAYER, SMELTING_SPEED);
        event.add(EntityType.PLAYER, RAW_ORE_DOUBLE_CHANCE);
        event.add(EntityType.PLAYER, FUEL_EFFICIENCY);
        event.add(EntityType.PLAYER, SMELTING_EXPERIENCE);
        event.add(EntityType.PLAYER, LAPIS_SAVING);
        event.add(EntityType.PLAYER, ENCHANTING_REFUND);
        event.add(EntityType.PLAYER, BOOK_COPY);
        event.add(EntityType.PLAYER, ENCHANTING_INSIGHT);
        event.add(EntityType.PLAYER, ELYTRA_SPEED);
        event.add(EntityType.PLAYER, CROP_REPLANTING);
        event.add(EntityType.PLAYER, HARVEST_YIELD);
    }

    /** Whether an attribute id is percentage-valued and should be formatted as one. */
    public static boolean percent(String id) {
        // Expects the full namespaced id such as skill_atlas:mining_speed; a bare path like
        // mining_speed returns false.
        return PERCENT.contains(id);
    }

    /**
     * Callers can pass any living entity; the attributes are only added to players above.
     */
    public static double value(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Falls back to 0.0 when the entity lacks the attribute; otherwise it returns the value
        // after modifiers, clamped to the attribute's range.
        return instance == null ? 0.0 : instance.getValue();
    }

    /** Rolls a fractional reward: the whole part, plus one with a chance equal to the fractional part. */
    public static int roll(double value, RandomSource random) {
        // floor rounds toward negative infinity, so -1.3 gives a whole part of -2 and a remaining
        // fraction of 0.7.
        int whole = (int) Math.floor(value);
        // nextDouble lies in [0, 1), so 2.3 gives 2 and then adds 1 with a chance of about 30%.
        // For a whole number such as 2.0 the fraction is 0, the test never passes, and the result
        // is always 2.
        if (random.nextDouble() < value - whole) {
            whole++;
        }
        return whole;
    }
}
