/*
 * Stores translations as language to key to text, both in sorted maps, and resolves, edits and
 * serializes them. Only strings starting with PREFIX count as keys. readLang enforces the language
 * name, language count, key length and text length on input, while put and set add entries without
 * those checks. resolve falls back from the requested language to en_us, then zh_cn, then any
 * language. collect gathers the keys used by node names, aliases and tooltips, category names, and
 * pool names and descriptions.
 */
package com.hp.skillatlas.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** Localization table. Keys are generated as {@code skill_atlas.atlas.<kind>.<id>.<field>}. */
public final class AtlasTexts {
	public static final String PREFIX = "skill_atlas.atlas.";
	public static final String DEFAULT_LANG = "en_us";
	public static final int MAX_KEY = 160;
	public static final int MAX_TEXT = 4000;
	public static final int MAX_LANGS = 64;

	public final Map<String, Map<String, String>> langs = new TreeMap<>();

	public AtlasTexts copy() {
		AtlasTexts t = new AtlasTexts();
		langs.forEach((k, v) -> t.langs.put(k, new TreeMap<>(v)));
		return t;
	}

	public static String key(String kind, String id, String field) {
		return PREFIX + kind + "." + id + "." + field;
	}

	public static boolean isKey(String s) {
		return s != null && s.startsWith(PREFIX);
	}

	public static boolean validLang(String lang) {
		// Allows 1 to 16 lowercase letters, digits or underscores. lang() lowercases first, so
		// "EN_US" becomes "en_us", while "en-us" falls back to DEFAULT_LANG.
		return lang != null && lang.matches("[a-z0-9_]{1,16}");
	}

	public static String lang(String lang) {
		if (lang == null) {
			return DEFAULT_LANG;
		}
		String l = lang.toLowerCase(Locale.ROOT);
		return validLang(l) ? l : DEFAULT_LANG;
	}

	public boolean has(String key) {
		return langs.values().stream().anyMatch(m -> m.containsKey(key));
	}

	public void put(String lang, String key, String text) {
		langs.computeIfAbsent(lang, k -> new TreeMap<>()).put(key, text);
	}

	public Map<String, String> entries(String key) {
		Map<String, String> out = new LinkedHashMap<>();
		langs.forEach((lang, m) -> {
			String t = m.get(key);
			if (t != null) {
				out.put(lang, t);
			}
		});
		return out;
	}

	/**
	 * Languages left empty stay in the table, so they still count toward MAX_LANGS and still
	 * appear in toJson.
	 */
	public boolean remove(String key) {
		boolean removed = false;
		for (Map<String, String> m : langs.values()) {
			if (m.remove(key) != null) {
				removed = true;
			}
		}
		return removed;
	}

	/** Replaces every translation of a key: omitted languages are removed, not inherited. */
	public void set(String key, Map<String, String> entries) {
		// Passing an empty map deletes the key from every language.
		remove(key);
		entries.forEach((lang, text) -> put(lang, key, text));
	}

	public Set<String> keys() {
		Set<String> out = new TreeSet<>();
		for (Map<String, String> m : langs.values()) {
			out.addAll(m.keySet());
		}
		return out;
	}

	/**
	 * For example, a key present only in zh_cn, requested for fr_fr, misses fr_fr and en_us and
	 * then hits zh_cn. The final loop scans languages in alphabetical order because the map is a
	 * TreeMap.
	 */
	public String resolve(String key, String lang) {
		Map<String, String> m = langs.get(lang);
		if (m != null && m.containsKey(key)) {
			return m.get(key);
		}
		for (String fallback : new String[] {DEFAULT_LANG, "zh_cn"}) {
			m = langs.get(fallback);
			if (m != null && m.containsKey(key)) {
				return m.get(key);
			}
		}
		for (Map<String, String> any : langs.values()) {
			String t = any.get(key);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Plain strings, and keys with no translation anywhere, are returned unchanged.
	 */
	public String display(String raw, String lang) {
		if (isKey(raw)) {
			String t = resolve(raw, lang);
			if (t != null) {
				return t;
			}
		}
		return raw;
	}

	public JsonObject toJson() {
		JsonObject o = new JsonObject();
		langs.forEach((lang, m) -> o.add(lang, langJson(m)));
		return o;
	}

	public static JsonObject langJson(Map<String, String> m) {
		JsonObject o = new JsonObject();
		m.forEach(o::addProperty);
		return o;
	}

	public void readLang(String lang, JsonObject o) {
		// && binds tighter than ||, so a language is skipped if its name is invalid, or if it is
		// new while MAX_LANGS languages already exist. Existing languages keep accepting keys.
		if (!validLang(lang) || !langs.containsKey(lang) && langs.size() >= MAX_LANGS) {
			return;
		}
		Map<String, String> m = langs.computeIfAbsent(lang, k -> new TreeMap<>());
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			String key = e.getKey();
			// Non-key, overlong or non-primitive entries are skipped silently instead of failing
			// the whole load.
			if (!isKey(key) || key.length() > MAX_KEY || !e.getValue().isJsonPrimitive()) {
				continue;
			}
			String text = e.getValue().getAsString();
			// Overlong text is cut to MAX_TEXT characters rather than rejected.
			if (text.length() > MAX_TEXT) {
				text = text.substring(0, MAX_TEXT);
			}
			m.put(key, text);
		}
	}

	public static AtlasTexts fromJson(JsonObject o) {
		AtlasTexts t = new AtlasTexts();
		if (o == null) {
			return t;
		}
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getValue().isJsonObject()) {
				t.readLang(e.getKey(), e.getValue().getAsJsonObject());
			}
		}
		return t;
	}

	/** All localization keys an atlas references. */
	public static void collect(AtlasDefinition d, Collection<String> out) {
		for (SkillNode n : d.nodes.values()) {
			add(out, n.name);
			add(out, n.aliases);
			add(out, n.tooltip);
		}
		for (Category c : d.categories.values()) {
			add(out, c.name);
		}
		for (PointPool p : d.pools.values()) {
			add(out, p.name);
			add(out, p.description);
		}
	}

	private static void add(Collection<String> out, String raw) {
		if (isKey(raw)) {
			out.add(raw);
		}
	}
}
