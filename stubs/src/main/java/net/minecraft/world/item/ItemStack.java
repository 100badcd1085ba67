// Stand-in for Minecraft's ItemStack: an item, a count and a component patch.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack implements ItemInstance {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public DataResult<Tag> encodeTag(DynamicOps<?> ops, ItemStack value) {
            if (value.isEmpty()) {
                return DataResult.error(() -> "Empty stack");
            }
            CompoundTag tag = new CompoundTag();
            tag.putString("id", BuiltInRegistries.ITEM.getKey(value.getItem()).toString());
            tag.putInt("count", value.getCount());
            if (!value.components.isEmpty()) {
                tag.put("components", DataComponentPatch.CODEC.encodeTag(ops, value.components).getOrThrow());
            }
            return DataResult.success(tag);
        }

        @Override
        public DataResult<ItemStack> decodeTag(DynamicOps<?> ops, Tag tag) {
            if (!(tag instanceof CompoundTag compound)) {
                return DataResult.error(() -> "Not a compound: " + tag);
            }
            Identifier id = Identifier.tryParse(compound.getStringOr("id", ""));
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                return DataResult.error(() -> "Unknown item: " + compound.getStringOr("id", ""));
            }
            // Any stored count is accepted here, zero and negatives included, unlike Minecraft's
            // codec, which limits count to 1 through 99.
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), compound.getIntOr("count", 1));
            Tag components = compound.get("components");
            if (components != null) {
                DataResult<DataComponentPatch> patch = DataComponentPatch.CODEC.decodeTag(ops, components);
                if (patch.error().isPresent()) {
                    return DataResult.error(() -> patch.error().get());
                }
                stack.applyComponentsAndValidate(patch.getOrThrow());
            }
            return DataResult.success(stack);
        }
    };

    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public DataResult<Tag> encodeTag(DynamicOps<?> ops, ItemStack value) {
            return value.isEmpty() ? DataResult.success(new CompoundTag()) : CODEC.encodeTag(ops, value);
        }

        @Override
        public DataResult<ItemStack> decodeTag(DynamicOps<?> ops, Tag tag) {
            return tag instanceof CompoundTag compound && compound.isEmpty()
                    ? DataResult.success(EMPTY) : CODEC.decodeTag(ops, tag);
        }
    };

    private final Item item;
    private int count;
    private DataComponentPatch components = DataComponentPatch.EMPTY;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    @Override
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /**
     * Reads only the item's default, unlike Minecraft, which takes the stack's max stack size
     * component.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : components;
    }

    /**
     * Merges the patch entries over the current ones without checking them, unlike Minecraft,
     * which validates the resulting components and throws on invalid ones.
     */
    public void applyComponentsAndValidate(DataComponentPatch patch) {
        if (this == EMPTY || patch.isEmpty()) {
            return;
        }
        Map<Identifier, Tag> merged = new LinkedHashMap<>(components.components());
        patch.components().forEach((id, value) -> merged.put(id, value.copy()));
        components = DataComponentPatch.of(merged);
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components = components;
        return copy;
    }

    public ItemStack transmuteCopy(ItemLike newItem, int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(newItem, count);
        copy.components = components;
        return copy;
    }

    /**
     * Ignores any custom name component, unlike Minecraft, which shows a custom name in place of
     * the item's name.
     */
    public Component getHoverName() {
        return getItem().getName();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        return a.isEmpty() && b.isEmpty() || a.getComponentsPatch().equals(b.getComponentsPatch());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
