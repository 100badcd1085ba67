/*
 * Acts as a global loot modifier: when a player breaks a block with a tool without Silk Touch, it
 * rolls the player's fortune attribute into extra Fortune levels. It then rerolls the block's own
 * loot table with a copy of the tool carrying the raised level, and returns that result in place
 * of the original loot. The same serializer register also holds the stone_minerals codec. A
 * thread-local flag marks the reroll, so modifiers triggered by the inner table roll pass loot
 * through unchanged, and isRerolling exposes that flag to other code.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.SkillAttributes;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class FortuneModifier extends LootModifier {
    /**
     * Registered to the mod event bus through register, so both codecs become available to loot
     * modifier data.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, SkillAtlas.MOD_ID);
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<FortuneModifier>> CODEC =
            SERIALIZERS.register("fortune", () ->
                    RecordCodecBuilder.mapCodec(inst -> codecStart(inst).apply(inst, FortuneModifier::new)));
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<StoneMineralsModifier>>
            STONE_MINERALS =
            SERIALIZERS.register("stone_minerals", () -> StoneMineralsModifier.CODEC);
    /**
     * The flag is per thread, so a reroll on one thread does not suppress modifiers on another.
     */
    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    public FortuneModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    public static void register(IEventBus modEventBus) {
        SERIALIZERS.register(modEventBus);
    }

    public static boolean isRerolling() {
        return ACTIVE.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // While this class is rerolling, the inner loot pass returns its loot unchanged instead of
        // rerolling again.
        if (ACTIVE.get()) {
            return loot;
        }

        BlockState state = context.getOptionalParameter(LootContextParams.BLOCK_STATE);
        ItemInstance tool = context.getOptionalParameter(LootContextParams.TOOL);
        Entity entity = context.getOptionalParameter(LootContextParams.THIS_ENTITY);
        Vec3 origin = context.getOptionalParameter(LootContextParams.ORIGIN);
        if (state == null || tool == null || origin == null || !(entity instanceof Player player)) {
            return loot;
        }

        // Only acts when the queried table is the block's own loot table. A block with no loot
        // table also returns here.
        if (state.getBlock().getLootTable()
                .map(ResourceKey::identifier)
                .filter(context.getQueriedLootTableId()::equals)
                .isEmpty()) {
            return loot;
        }

        double attribute = SkillAttributes.value(player, SkillAttributes.FORTUNE);
        HolderGetter<Enchantment> enchantments = context.getResolver().lookupOrThrow(Registries.ENCHANTMENT);
        // Silk Touch on the tool disables the bonus, so Fortune is never stacked onto silk-touched
        // drops.
        if (attribute <= 0.0
                || EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.SILK_TOUCH), tool)
                > 0) {
            return loot;
        }

        int bonus = SkillAttributes.roll(attribute, player.getRandom());
        if (bonus <= 0) {
            return loot;
        }

        // An ItemStack tool is copied and a template is instantiated, so the player's real tool is
        // never changed. Any other tool kind gives up.
        ItemStack adjusted = switch (tool) {
            case ItemStack stack -> stack.copy();
            case ItemStackTemplate template -> template.create();
            default -> ItemStack.EMPTY;
        };
        if (adjusted.isEmpty()) {
            return loot;
        }

        Holder<Enchantment> fortune = enchantments.getOrThrow(Enchantments.FORTUNE);
        // The raised level starts from the tool's current Fortune. For example, a Fortune II tool
        // with bonus 1 rolls as Fortune III.
        int original = EnchantmentHelper.getItemEnchantmentLevel(fortune, tool);
        EnchantmentHelper.updateEnchantments(
                adjusted,
                values -> values.set(fortune, original + bonus)
        );

        // The block loot parameters are rebuilt with the adjusted tool. The block entity and
        // explosion radius are carried over only when the original context had them.
        LootParams params = new LootParams.Builder(context.getLevel())
                .withParameter(LootContextParams.ORIGIN, origin)
                .withParameter(LootContextParams.BLOCK_STATE, state)
                .withParameter(LootContextParams.TOOL, adjusted)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity)
                .withOptionalParameter(
                        LootContextParams.BLOCK_ENTITY,
                        context.getOptionalParameter(LootContextParams.BLOCK_ENTITY)
                )
                .withOptionalParameter(
                        LootContextParams.EXPLOSION_RADIUS,
                        context.getOptionalParameter(LootContextParams.EXPLOSION_RADIUS)
                )
                .create(LootContextParamSets.BLOCK);

        // orElseThrow cannot fail here because the earlier check already required the block's loot
        // table to exist.
        LootTable table = context.getLevel().getServer().reloadableRegistries()
                .getLootTable(state.getBlock().getLootTable().orElseThrow());
        // The finally block clears the flag even if rolling throws, so later breaks on this thread
        // are not silently skipped.
        ACTIVE.set(true);
        try {
            ObjectArrayList<ItemStack> rolled = table.getRandomItems(params);
            SkillAtlas.LOGGER.debug(
                    "Fortune attribute rerolled {} with fortune {} -> {}: stacks={} -> {}, priority={}",
                    context.getQueriedLootTableId(), original, original + bonus,
                    loot.size(), rolled.size(), priority()
            );
            // The rerolled stacks fully replace the original loot rather than being added to it.
            return rolled;
        } finally {
            ACTIVE.set(false);
        }
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
