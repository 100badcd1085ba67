// Stand-in for NeoForge's EntityAttributeModificationEvent: mod-bus event that adds attributes to entity types' defaults.
package net.neoforged.neoforge.event.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        DefaultAttributes.add(type, attribute, attribute.value().getDefaultValue());
    }
}
