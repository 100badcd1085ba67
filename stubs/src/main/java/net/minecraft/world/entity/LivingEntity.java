// Stand-in for Minecraft's LivingEntity: an entity with attributes, health, status effects and held items.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private ItemStack offHand = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean addEffect(MobEffectInstance instance) {
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance));
        if (event.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) {
            return false;
        }
        MobEffect effect = instance.getEffect().value();
        // A lower amplifier, or an equal one with no longer duration, is dropped and false
        // returned; the game keeps a longer weaker effect as hidden and also posts
        // MobEffectEvent.Added.
        MobEffectInstance current = activeEffects.get(effect);
        if (current == null || instance.getAmplifier() > current.getAmplifier()
                || instance.getAmplifier() == current.getAmplifier() && instance.getDuration() > current.getDuration()) {
            activeEffects.put(effect, new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect),
                    instance.getDuration(), instance.getAmplifier(), instance.isAmbient(), instance.isVisible(),
                    instance.showIcon()));
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // No MobEffectEvent.Remove is posted here, unlike NeoForge's removeEffect.
        return activeEffects.remove(effect.value()) != null;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        // Main-hand stacks are ignored and only the off hand is stored; the game sets the slot for
        // either hand.
        if (hand == InteractionHand.OFF_HAND) {
            offHand = stack;
        }
    }

    public ItemStack getOffhandItem() {
        return offHand;
    }
}
