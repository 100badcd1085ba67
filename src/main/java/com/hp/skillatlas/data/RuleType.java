package com.hp.skillatlas.data;

/**
 * The ways a point pool can be earned, each with the kind of target it matches.
 */
public enum RuleType {
    KILL("kill", Targets.ENTITY),
    MINE("mine", Targets.BLOCK),
    HARVEST("harvest", Targets.BLOCK),
    CRAFT("craft", Targets.ITEM),
    SMELT("smelt", Targets.ITEM),
    FISH("fish", Targets.ITEM),
    MOVEMENT("movement", Targets.NONE),
    ADVANCEMENT("advancement", Targets.ADVANCEMENT),
    PLAYTIME("playtime", Targets.NONE);

    /**
     * The target kind decides whether PointPool reads targets at all; NONE skips them.
     */
    public enum Targets { ENTITY, BLOCK, ITEM, ADVANCEMENT, NONE }

    public final String key;
    public final Targets targets;

    RuleType(String key, Targets targets) {
        this.key = key;
        this.targets = targets;
    }

    /** Only entity, block and item targets may be tags. */
    public boolean acceptsTags() {
        // Advancement targets cannot be tags, so normalizeTarget rejects a leading '#' for them.
        return targets == Targets.ENTITY || targets == Targets.BLOCK || targets == Targets.ITEM;
    }

    public static RuleType byKey(String key) {
        for (RuleType value : values()) if (value.key.equals(key)) return value;
        throw new AtlasException("skill_atlas.error.bad_rule_type", key);
    }
}
