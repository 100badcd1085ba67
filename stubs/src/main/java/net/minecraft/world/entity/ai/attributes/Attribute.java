// Stand-in for Minecraft's Attribute: a named numeric entity property with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    /**
     * The flag is ignored here, though Minecraft's Attribute keeps it.
     */
    public Attribute setSyncable(boolean syncable) {
        return this;
    }

    public double sanitizeValue(double value) {
        return value;
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
