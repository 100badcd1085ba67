// Stand-in for NeoForge's LootModifier: a global loot modifier with conditions and a priority, and the codec fields they share.
package net.neoforged.neoforge.common.loot;

import com.mojang.datafixers.Products;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    // The stand-in has no loot condition codecs, so only an empty condition list is read or written.
    private static final MapCodec<LootItemCondition[]> CONDITIONS = new MapCodec<>() {
        @Override
        public DataResult<LootItemCondition[]> decode(DynamicOps<?> ops, CompoundTag map) {
            Tag tag = map.get("conditions");
            if (tag instanceof ListTag list && list.isEmpty()) {
                return DataResult.success(new LootItemCondition[0]);
            }
            return DataResult.error(() -> tag == null ? "No key conditions" : "Unsupported loot conditions: " + tag);
        }

        @Override
        public DataResult<CompoundTag> encode(LootItemCondition[] value, DynamicOps<?> ops, CompoundTag map) {
            if (value.length > 0) {
                return DataResult.error(() -> "Unsupported loot conditions: " + value.length);
            }
            map.put("conditions", new ListTag());
            return DataResult.success(map);
        }
    };
    private static final MapCodec<Integer> PRIORITY = new MapCodec<>() {
        @Override
        public DataResult<Integer> decode(DynamicOps<?> ops, CompoundTag map) {
            Tag tag = map.get("priority");
            if (tag == null) {
                return DataResult.success(1000);
            }
            return tag instanceof NumericTag number
                    ? DataResult.success(number.number().intValue())
                    : DataResult.error(() -> "Not a number: " + tag);
        }

        @Override
        public DataResult<CompoundTag> encode(Integer value, DynamicOps<?> ops, CompoundTag map) {
            map.put("priority", IntTag.valueOf(value));
            return DataResult.success(map);
        }
    };

    protected final LootItemCondition[] conditions;
    private final int priority;

    protected LootModifier(LootItemCondition[] conditions, int priority) {
        this.conditions = conditions;
        this.priority = priority;
    }

    protected static <T extends LootModifier> Products.P2<RecordCodecBuilder.Mu<T>, LootItemCondition[], Integer> codecStart(
            RecordCodecBuilder.Instance<T> instance) {
        return instance.group(CONDITIONS.forGetter(modifier -> modifier.conditions),
                PRIORITY.forGetter(LootModifier::priority));
    }

    public int priority() {
        return priority;
    }

    /**
     * Nothing here calls this, while NeoForge's apply tests every condition against the context
     * first and calls it only when they all pass.
     */
    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
