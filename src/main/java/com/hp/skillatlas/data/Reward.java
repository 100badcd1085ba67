/*
 * Holds one reward's settings with defaults for every field, plus factories for attribute, effect
 * and immunity rewards. toJson writes only the fields used by the current type, while fromJson
 * reads every field whatever the type, so a reloaded reward has its unused fields at their
 * defaults. switchType resets the target when a type change leaves it unsuitable.
 */
package com.hp.skillatlas.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One effect bundle. For {@link RewardType#COMMAND}, {@code target} holds the command without a leading slash.
 */
public final class Reward {
    public RewardType type = RewardType.ATTRIBUTE;
    public String target = "minecraft:attack_damage";
    public double amount = 1.0D;
    public RewardOperation operation = RewardOperation.ADD;
    public int amplifier;

    /**
     * duration, interval, particles and icon are written only for effect rewards.
     */
    public int duration = 60;
    public int interval = 20;
    public boolean particles;
    public boolean icon = true;

    public static Reward attribute(String target, double amount, RewardOperation operation) {
        Reward reward = new Reward();
        reward.type = RewardType.ATTRIBUTE;
        reward.target = target;
        reward.amount = amount;
        reward.operation = operation;
        return reward;
    }

    public static Reward effect(String target, int amplifier, int duration, int interval) {
        Reward reward = new Reward();
        reward.type = RewardType.EFFECT;
        reward.target = target;
        reward.amplifier = amplifier;
        reward.duration = duration;
        reward.interval = interval;
        return reward;
    }

    public static Reward immunity(String target) {
        Reward reward = new Reward();
        reward.type = RewardType.IMMUNITY;
        reward.target = target;
        return reward;
    }

    public Reward copy() {
        Reward reward = new Reward();
        reward.type = type;
        reward.target = target;
        reward.amount = amount;
        reward.operation = operation;
        reward.amplifier = amplifier;
        reward.duration = duration;
        reward.interval = interval;
        reward.particles = particles;
        reward.icon = icon;
        return reward;
    }

    /** Resets the target when it no longer fits the new type. */
    public void switchType(RewardType next) {
        if (next == type) return;
        if (next == RewardType.COMMAND) {
            target = "";
        } else if (type == RewardType.COMMAND || next == RewardType.ATTRIBUTE || type == RewardType.ATTRIBUTE) {
            target = next == RewardType.ATTRIBUTE ? "minecraft:attack_damage" : "minecraft:speed";
        }
        type = next;
    }

    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("type", type.key);
        switch (type) {
            case ATTRIBUTE -> {
                object.addProperty("target", target);
                object.addProperty("amount", amount);
                object.addProperty("operation", operation.key);
            }
            case EFFECT -> {
                object.addProperty("target", target);
                object.addProperty("amplifier", amplifier);
                object.addProperty("duration", duration);
                object.addProperty("interval", interval);
                object.addProperty("particles", particles);
                object.addProperty("icon", icon);
            }
            case IMMUNITY -> object.addProperty("target", target);
            // A command is stored under the key command rather than target, matching what fromJson
            // reads.
            case COMMAND -> object.addProperty("command", target);
            default -> {}
        }
        return object;
    }

    public static Reward fromJson(JsonElement element) {
        JsonObject object = Json.object(element, "reward");
        Reward reward = new Reward();
        reward.type = RewardType.byKey(Json.string(object, "type", RewardType.ATTRIBUTE.key, 32));
        if (reward.type == RewardType.COMMAND) {
            // The command is trimmed and one leading slash removed before the empty check, so " /
            // " ends up empty and is rejected.
            reward.target = Json.string(object, "command", "", 1024).trim();
            if (reward.target.startsWith("/")) reward.target = reward.target.substring(1);
            if (reward.target.isEmpty()) throw new AtlasException("skill_atlas.error.empty_command");
        } else {
            reward.target = Json.resource(Json.string(object, "target", "", 256), "target");
        }
        // These fields are read for every type, so an immunity or command reward still gets
        // amount, amplifier and the rest, at their defaults when absent.
        reward.amount = Json.number(object, "amount", 1.0D, -1_000_000.0D, 1_000_000.0D);
        reward.operation = RewardOperation.byKey(Json.string(object, "operation", RewardOperation.ADD.key, 32));
        reward.amplifier = Json.integer(object, "amplifier", 0, 0, 255);
        reward.duration = Json.integer(object, "duration", 60, 1, 1_000_000);
        reward.interval = Json.integer(object, "interval", 20, 1, 72000);
        reward.particles = Json.bool(object, "particles", false);
        reward.icon = Json.bool(object, "icon", true);
        return reward;
    }
}
