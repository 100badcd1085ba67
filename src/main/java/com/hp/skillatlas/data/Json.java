/*
 * Shared Gson instances and strict readers for atlas JSON. Each field reader returns its fallback
 * for a missing or JSON-null field and throws AtlasException with a translation key for a wrong
 * type, length or range. Ids and resource locations are checked against lowercase patterns, and a
 * resource without a namespace gets minecraft: prepended.
 */
package com.hp.skillatlas.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

public final class Json {
    public static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Unlike PRETTY, COMPACT writes members whose value is JSON null instead of dropping them.
     */
    public static final Gson COMPACT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * 1 to 64 chars of lowercase letters, digits, underscore, dot or hyphen.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_.\\-]{1,64}");
    /**
     * namespace:path, where only the path may also contain /. validResource separately caps the
     * whole value at 256 chars.
     */
    private static final Pattern RESOURCE = Pattern.compile("[a-z0-9_.\\-]+:[a-z0-9_.\\-/]+");

    private Json() {}

    public static boolean validId(String id) {
        return id != null && ID.matcher(id).matches();
    }

    public static boolean validResource(String value) {
        return value != null && value.length() <= 256 && RESOURCE.matcher(value).matches();
    }

    public static String normalizeResource(String value) {
        String v = value.trim();
        // "diamond" becomes "minecraft:diamond"; a value containing any colon is left as it is.
        if (!v.isEmpty() && v.indexOf(':') < 0) v = "minecraft:" + v;
        return v;
    }

    public static String resource(String value, String field) {
        String v = normalizeResource(value);
        // The error reports the value as given, before trimming or adding a namespace.
        if (!validResource(v)) throw new AtlasException("skill_atlas.error.bad_resource", field, value);
        return v;
    }

    public static String id(JsonObject object, String field) {
        String value = string(object, field, "", 64);
        if (!validId(value)) throw new AtlasException("skill_atlas.error.bad_id", value);
        return value;
    }

    public static String string(JsonObject object, String field, String fallback, int max) {
        JsonElement e = object.get(field);
        if (e == null || e.isJsonNull()) return fallback;
        // Numbers and booleans are primitives too, so they pass and are read in their string form.
        if (!e.isJsonPrimitive()) throw new AtlasException("skill_atlas.error.bad_field", field);
        String value = e.getAsString();
        if (value.length() > max) throw new AtlasException("skill_atlas.error.too_long", field, String.valueOf(max));
        return value;
    }

    public static double number(JsonObject object, String field, double fallback, double min, double max) {
        JsonElement e = object.get(field);
        if (e == null || e.isJsonNull()) return fallback;
        double value;
        try {
            // Numeric strings such as "3" also parse. Other strings make getAsDouble throw, and
            // that exception becomes bad_field here.
            value = e.getAsDouble();
        } catch (RuntimeException ex) {
            throw new AtlasException("skill_atlas.error.bad_field", field);
        }
        // Both bounds are inclusive. A missing field returns the fallback without this check.
        if (Double.isNaN(value) || Double.isInfinite(value) || value < min || value > max) {
            throw new AtlasException("skill_atlas.error.range", field, trim(min), trim(max));
        }
        return value;
    }

    public static int integer(JsonObject object, String field, int fallback, int min, int max) {
        double v = number(object, field, fallback, min, max);
        // Rejects fractions such as 2.5. The cast below cannot overflow because the value already
        // lies within [min, max].
        if (v != Math.floor(v)) throw new AtlasException("skill_atlas.error.bad_field", field);
        return (int) v;
    }

    public static boolean bool(JsonObject object, String field, boolean fallback) {
        JsonElement e = object.get(field);
        if (e == null || e.isJsonNull()) return fallback;
        // Only real JSON booleans are accepted; the string "true" is rejected.
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) {
            throw new AtlasException("skill_atlas.error.bad_field", field);
        }
        return e.getAsBoolean();
    }

    public static JsonArray array(JsonObject object, String field) {
        JsonElement e = object.get(field);
        // A missing array reads as empty, so callers loop over nothing.
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (!e.isJsonArray()) throw new AtlasException("skill_atlas.error.bad_field", field);
        return e.getAsJsonArray();
    }

    public static JsonObject object(JsonElement e, String field) {
        if (e == null || !e.isJsonObject()) throw new AtlasException("skill_atlas.error.bad_field", field);
        return e.getAsJsonObject();
    }

    public static <T> List<T> list(JsonObject object, String field, int maximum, Function<JsonElement, T> map) {
        JsonArray array = array(object, field);
        // The size is checked before any element is mapped, so an oversized array maps nothing.
        if (array.size() > maximum) throw new AtlasException("skill_atlas.error.too_many", field, String.valueOf(maximum));
        List<T> result = new ArrayList<>(array.size());
        for (JsonElement e : array) result.add(map.apply(e));
        return result;
    }

    public static String trim(double value) {
        // Whole values under 1e18 in magnitude print without ".0": 5.0 gives "5", while 2.5 stays
        // "2.5".
        if (value == Math.rint(value) && Math.abs(value) < 1_000_000_000_000_000D) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
