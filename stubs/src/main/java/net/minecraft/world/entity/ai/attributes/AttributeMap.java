// Stand-in for Minecraft's AttributeMap: the attribute instances of one entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    /**
     * Builds an instance for every supplied attribute up front, where Minecraft's map creates each
     * instance the first time it is looked up.
     */
    public AttributeMap(AttributeSupplier supplier) {
        supplier.baseValues().forEach((attribute, base) ->
                instances.put(attribute.value(), new AttributeInstance(attribute, base)));
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute.value());
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return instance.getValue();
    }
}
