/*
 * Names the four reward kinds by serialized key; byKey matches exactly and case-sensitively,
 * throwing an AtlasException with the unknown key otherwise.
 */
package com.hp.skillatlas.data;

public enum RewardType {
    ATTRIBUTE("attribute"), EFFECT("effect"), IMMUNITY("immunity"), COMMAND("command");
    public final String key;
    RewardType(String key) { this.key = key; }
    public static RewardType byKey(String key) {
        for (RewardType value : values()) if (value.key.equals(key)) return value;
        throw new AtlasException("skill_atlas.error.bad_reward", key);
    }
}
