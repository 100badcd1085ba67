// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.PLAYER, living()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .build());
        SUPPLIERS.put(EntityType.ZOMBIE, living()
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 2.0)
                .build());
        SUPPLIERS.put(EntityType.SKELETON, living()
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE)
                .build());
        SUPPLIERS.put(EntityType.COW, living()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .build());
    }

    /**
     * Covers only a few of the attributes that Minecraft gives every living entity; knockback
     * resistance, for one, is absent.
     */
    private static AttributeSupplier.Builder living() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.GRAVITY)
                .add(Attributes.SWIM_SPEED);
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes for entity type " + type);
        }
        return supplier;
    }

    // Stand-in hook for NeoForge's EntityAttributeModificationEvent: adds (or re-bases) one attribute of a type.
    public static void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute, double baseValue) {
        // Unlike the NeoForge event, which runs once during loading, this can be called at any
        // time and replaces the stored supplier, while attribute maps already built keep their old
        // instances.
        SUPPLIERS.put(type, AttributeSupplier.builder().combine(getSupplier(type)).add(attribute, baseValue).build());
    }
}
