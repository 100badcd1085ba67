/*
 * Lists the node shapes with their serialized keys; byKey finds a shape by exact, case-sensitive
 * key and throws an AtlasException naming the shape field otherwise.
 */
package com.hp.skillatlas.data;

public enum NodeShape {
    RSQUARE("rsquare"), SQUARE("square"), CIRCLE("circle"), DIAMOND("diamond"), PENTAGON("pentagon"), HEXAGON("hexagon"),
    OCTAGON("octagon"), HEART("heart"), GEAR("gear"), NONE("none");
    public final String key;
    NodeShape(String key) { this.key = key; }
    public static NodeShape byKey(String key) {
        for (NodeShape value : values()) if (value.key.equals(key)) return value;
        throw new AtlasException("skill_atlas.error.bad_field", "shape");
    }
}
