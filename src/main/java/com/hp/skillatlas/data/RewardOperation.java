/*
 * Maps each reward operation to its serialized key; byKey matches keys exactly and throws an
 * AtlasException carrying the unknown key.
 */
package com.hp.skillatlas.data;

public enum RewardOperation {
    ADD("add"), MULTIPLY_BASE("multiply_base"), MULTIPLY_TOTAL("multiply_total");
    public final String key;
    RewardOperation(String key) { this.key = key; }
    public static RewardOperation byKey(String key) {
        for (RewardOperation value : values()) if (value.key.equals(key)) return value;
        throw new AtlasException("skill_atlas.error.bad_operation", key);
    }
}
