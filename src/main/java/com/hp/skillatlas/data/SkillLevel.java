/*
 * Describes one level of a skill node: its point cost, an optional per-level experience choice,
 * the rewards it grants and its item costs. copy goes deep over rewards and items through their
 * own copy methods, and the JSON form omits experience when unset and items when empty.
 */
package com.hp.skillatlas.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class SkillLevel {
    public static final int MAX_REWARDS = 32;
    public static final int MAX_ITEMS = 16;

    public int cost = 1;

    /** {@code null} falls back to the default passed to {@link #usesExperience}. */
    public Boolean experience;

    public final List<Reward> rewards = new ArrayList<>();
    public final List<ItemCost> items = new ArrayList<>();

    public SkillLevel() {}

    public SkillLevel(int cost, Reward... rewards) {
        this.cost = cost;
        // List.of throws on null elements, so every reward passed here must be non-null.
        this.rewards.addAll(List.of(rewards));
    }

    public SkillLevel copy() {
        SkillLevel level = new SkillLevel();
        level.cost = cost;
        level.experience = experience;
        for (Reward reward : rewards) level.rewards.add(reward.copy());
        for (ItemCost item : items) level.items.add(item.copy());
        return level;
    }

    public boolean usesExperience(boolean fallback) {
        return experience == null ? fallback : experience;
    }

    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("cost", cost);
        if (experience != null) object.addProperty("experience", experience);
        JsonArray rewardArray = new JsonArray();
        for (Reward reward : rewards) rewardArray.add(reward.toJson());
        object.add("rewards", rewardArray);
        if (!items.isEmpty()) {
            JsonArray itemArray = new JsonArray();
            for (ItemCost item : items) itemArray.add(item.toJson());
            object.add("items", itemArray);
        }
        return object;
    }

    public static SkillLevel fromJson(JsonElement element) {
        JsonObject object = Json.object(element, "level");
        SkillLevel level = new SkillLevel();
        level.cost = Json.integer(object, "cost", 1, 0, 1_000_000_000);
        // An absent key and an explicit JSON null both leave experience null, so the fallback
        // applies; only a present value is read as a boolean.
        level.experience = object.has("experience") && !object.get("experience").isJsonNull()
            ? Json.bool(object, "experience", false) : null;
        level.rewards.addAll(Json.list(object, "rewards", MAX_REWARDS, Reward::fromJson));
        level.items.addAll(Json.list(object, "items", MAX_ITEMS, ItemCost::fromJson));
        return level;
    }
}
