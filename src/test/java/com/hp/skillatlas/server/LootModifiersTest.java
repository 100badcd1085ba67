/*
 * Tests the two global loot modifiers by calling doApply directly with a block-breaking loot
 * context built around the player, and checks the data files that register them. The Fortune
 * modifier runs against a diamond-ore table replaced so its output depends only on the tool's
 * Fortune level. The stone modifier runs with its reward amount raised to 100, so the extra drop
 * is certain. The last test pins the order of the global list and the codec each modifier file
 * resolves to.
 */
package com.hp.skillatlas.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.fml.StandInLauncher;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LootModifiersTest {
    @TempDir
    Path run;
    StandInLauncher mc;

    @BeforeEach
    void boot() {
        mc = StandInLauncher.boot(run, "Dev");
    }

    @AfterEach
    void stop() {
        mc.stop();
    }

    private Holder<Enchantment> enchantment(ResourceKey<Enchantment> key) {
        // Looks the enchantment up in the overworld's registry; an absent key throws.
        return mc.server.overworld().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    private ItemStack pickaxe(ResourceKey<Enchantment> key) {
        ItemStack tool = new ItemStack(Items.DIAMOND_PICKAXE);
        // Puts the enchantment at level 1 on a fresh diamond pickaxe.
        EnchantmentHelper.updateEnchantments(tool, values -> values.set(enchantment(key), 1));
        return tool;
    }

    private LootContext breaking(Block block, ItemStack tool, String table) {
        // Uses the BLOCK parameter set with origin, block state, tool and the player as this
        // entity; the table id is passed separately, and a non-block id leaves drops untouched in
        // the Fortune test.
        return new LootContext(new LootParams.Builder(mc.server.overworld())
                .withParameter(LootContextParams.ORIGIN, mc.player.position())
                .withParameter(LootContextParams.BLOCK_STATE, block.defaultBlockState())
                .withParameter(LootContextParams.TOOL, tool)
                .withParameter(LootContextParams.THIS_ENTITY, mc.player)
                .create(LootContextParamSets.BLOCK), Identifier.withDefaultNamespace(table));
    }

    private static ObjectArrayList<ItemStack> drops(Item item) {
        return ObjectArrayList.of(new ItemStack(item));
    }

    private static String resource(String name) throws IOException {
        // Reads a classpath resource as UTF-8; a missing resource gives a null stream and the call
        // throws.
        return new String(LootModifiersTest.class.getResourceAsStream("/" + name).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void fortuneAttributeRerollsWithRaisedFortune() {
        // The ore drops one diamond plus one per Fortune level of the tool.
        Holder<Enchantment> fortuneLevel = enchantment(Enchantments.FORTUNE);
        // The replacement table drops 1 diamond plus the Fortune level of the TOOL parameter, so
        // the count shows which Fortune level the reroll used.
        mc.server.reloadableRegistries().register(Blocks.DIAMOND_ORE.getLootTable().orElseThrow(),
                new LootTable(Items.DIAMOND, 1, 1, false) {
                    @Override
                    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
                        return ObjectArrayList.of(new ItemStack(Items.DIAMOND, 1 + EnchantmentHelper
                                .getItemEnchantmentLevel(fortuneLevel, params.getParameter(LootContextParams.TOOL))));
                    }
                });
        FortuneModifier fortune = new FortuneModifier(new LootItemCondition[0], 1000);
        ObjectArrayList<ItemStack> mined = drops(Items.DIAMOND);
        String ore = "blocks/diamond_ore";
        LootContext mining = breaking(Blocks.DIAMOND_ORE, pickaxe(Enchantments.FORTUNE), ore);
        // Without the skill the modifier returns the very list it was given.
        assertSame(mined, fortune.doApply(mined, mining));
        mc.command("/skillatlas grant Dev fortune 2");
        assertEquals(4, fortune.doApply(mined, mining).get(0).getCount(), "1 + 2 Fortune");

        // Silk Touch tools and a chest table leave the list as it was.
        assertSame(mined, fortune.doApply(mined, breaking(Blocks.DIAMOND_ORE, pickaxe(Enchantments.SILK_TOUCH), ore)));
        assertSame(mined, fortune.doApply(mined,
                breaking(Blocks.DIAMOND_ORE, pickaxe(Enchantments.FORTUNE), "chests/simple_dungeon")));
    }

    @Test
    void stoneMineralsAddsAMineralToStone() {
        AtlasServer.definition().nodes.get("stone_minerals").levels.get(0).rewards.get(0).amount = 100;
        mc.command("/skillatlas grant Dev stone_minerals 1");
        StoneMineralsModifier minerals = new StoneMineralsModifier(new LootItemCondition[0], 1000);
        // An empty hand still earns the mineral from stone.
        ItemStack hand = ItemStack.EMPTY;
        var loot = minerals.doApply(drops(Items.COBBLESTONE), breaking(Blocks.STONE, hand, "blocks/stone"));
        assertEquals(2, loot.size());
        // The extra stack must be one of these items at its listed count; any other item maps to
        // null and fails.
        assertEquals(Map.of(Items.COAL, 3, Items.IRON_INGOT, 1, Items.GOLD_INGOT, 1, Items.DIAMOND, 1)
                .get(loot.get(1).getItem()), loot.get(1).getCount());

        // Dirt gets no mineral.
        assertEquals(1, minerals.doApply(drops(Items.DIRT), breaking(Blocks.DIRT, hand, "blocks/dirt")).size());
        // With instabuild on, the player counts as creative and gets no mineral either.
        mc.player.getAbilities().instabuild = true;
        assertEquals(1, minerals.doApply(drops(Items.COBBLESTONE), breaking(Blocks.STONE, hand, "blocks/stone")).size());
    }

    @Test
    void dataListsFortuneBeforeStoneMinerals() throws IOException {
        // Reparsing and printing compactly ignores whitespace in the file while fixing the entry
        // order, fortune before stone_minerals.
        assertEquals("{\"replace\":false,\"entries\":[\"skill_atlas:fortune\",\"skill_atlas:stone_minerals\"]}",
                JsonParser.parseString(resource("data/neoforge/loot_modifiers/global_loot_modifiers.json")).toString());
        assertSame(FortuneModifier.CODEC.get(), codec("fortune"));
        assertSame(StoneMineralsModifier.CODEC, codec("stone_minerals"));
    }

    private static MapCodec<?> codec(String name) throws IOException {
        // Takes the type field of the modifier's JSON and looks it up among NeoForge's loot
        // modifier serializers, so each file must name the codec its class exposes.
        String type = JsonParser.parseString(resource("data/skill_atlas/loot_modifiers/" + name + ".json"))
                .getAsJsonObject().get("type").getAsString();
        return NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(Identifier.parse(type));
    }
}
