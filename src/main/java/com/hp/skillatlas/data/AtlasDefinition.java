/*
 * Holds a whole skill atlas and converts it to and from JSON: point pools, categories and skill
 * nodes keyed by id in definition order, plus shared localized texts. fromJson reads pools and
 * categories through readMeta, then nodes, then texts, and finally calls validate. validate checks
 * counts, references and level costs, and rejects prerequisite cycles. It also fills in each
 * level's unset experience flag from its category, so usesExperience and later logic read a
 * settled value. copy builds a new definition from each entry's own copy method.
 */
package com.hp.skillatlas.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AtlasDefinition {
	public static final int FORMAT = 1;
	public static final int MAX_NODES = 10_000;
	public static final int MAX_CATEGORIES = 64;
	public static final int MAX_POOLS = 64;

	/**
	 * LinkedHashMap keeps insertion order, which nodesIn and the JSON arrays both follow.
	 */
	public final Map<String, PointPool> pools = new LinkedHashMap<>();
	public final Map<String, Category> categories = new LinkedHashMap<>();
	public final Map<String, SkillNode> nodes = new LinkedHashMap<>();

	/** Shared localized strings referenced as skill_atlas.atlas keys. */
	public AtlasTexts texts = new AtlasTexts();

	public AtlasDefinition copy() {
		AtlasDefinition d = new AtlasDefinition();
		pools.forEach((k, v) -> d.pools.put(k, v.copy()));
		categories.forEach((k, v) -> d.categories.put(k, v.copy()));
		nodes.forEach((k, v) -> d.nodes.put(k, v.copy()));
		d.texts = texts.copy();
		return d;
	}

	/**
	 * An unknown category yields "", the same value a category without a pool has.
	 */
	public String poolOf(SkillNode node) {
		Category category = categories.get(node.category);
		return category == null ? "" : category.pool;
	}

	/** Whether this level is paid with experience rather than a point pool. */
	public boolean usesExperience(SkillNode node, SkillLevel level) {
		Category category = categories.get(node.category);
		// A node whose category is missing is treated as having a pool, so the level decides with
		// false as its default.
		return level.usesExperience(category != null && category.hasNoPool());
	}

	/** All nodes under a category, in definition order. */
	public List<SkillNode> nodesIn(String category) {
		List<SkillNode> out = new ArrayList<>();
		for (SkillNode n : nodes.values()) {
			if (n.category.equals(category)) {
				out.add(n);
			}
		}
		return out;
	}

	/**
	 * Depth-first walk up prerequisite edges, returning true if ancestorId is reachable; nodeId
	 * equal to ancestorId also counts. For example, if C needs B and B needs A, then dependsOn(C,
	 * A) pops C, pushes B, pops B, pushes A, matches A and returns true.
	 */
	public boolean dependsOn(String nodeId, String ancestorId) {
		Set<String> seen = new HashSet<>();
		Deque<String> stack = new ArrayDeque<>();
		stack.push(nodeId);
		while (!stack.isEmpty()) {
			String id = stack.pop();
			if (id.equals(ancestorId)) {
				return true;
			}
			// The match test runs before this, so a repeated id can still match; the seen set only
			// stops cycles from looping forever. Unknown ids are popped but add no edges.
			if (!seen.add(id)) {
				continue;
			}
			SkillNode n = nodes.get(id);
			if (n != null) {
				for (Prerequisite p : n.prerequisites) {
					stack.push(p.node);
				}
			}
		}
		return false;
	}

	public JsonArray poolsJson() {
		JsonArray a = new JsonArray();
		pools.values().forEach(p -> a.add(p.toJson()));
		return a;
	}

	public JsonArray categoriesJson() {
		JsonArray a = new JsonArray();
		categories.values().forEach(c -> a.add(c.toJson()));
		return a;
	}

	public JsonObject toJson() {
		JsonObject object = new JsonObject();
		object.addProperty("format", FORMAT);
		object.add("pools", poolsJson());
		object.add("categories", categoriesJson());
		JsonArray n = new JsonArray();
		nodes.values().forEach(node -> n.add(node.toJson()));
		object.add("nodes", n);
		return object;
	}

	/** Reads pools and categories; nodes are read separately. */
	public void readMeta(JsonObject object) {
		// Each map is cleared first, so a second call replaces rather than merges. A duplicate id
		// throws partway through and leaves the map partly filled.
		pools.clear();
		for (PointPool p : Json.list(object, "pools", MAX_POOLS, PointPool::fromJson)) {
			if (pools.put(p.id, p) != null) {
				throw new AtlasException("skill_atlas.error.duplicate", p.id);
			}
		}
		categories.clear();
		for (Category c : Json.list(object, "categories", MAX_CATEGORIES, Category::fromJson)) {
			if (categories.put(c.id, c) != null) {
				throw new AtlasException("skill_atlas.error.duplicate", c.id);
			}
		}
	}

	public static AtlasDefinition fromJson(JsonObject object) {
		int format = Json.integer(object, "format", FORMAT, 1, 1000);
		// A file written in a newer format is rejected rather than read partially.
		if (format > FORMAT) {
			throw new AtlasException("skill_atlas.error.format", String.valueOf(format));
		}
		AtlasDefinition d = new AtlasDefinition();
		d.readMeta(object);
		for (SkillNode n : Json.list(object, "nodes", MAX_NODES, SkillNode::fromJson)) {
			if (d.nodes.put(n.id, n) != null) {
				throw new AtlasException("skill_atlas.error.duplicate", n.id);
			}
		}
		// Texts are optional; if they are missing or not an object, the empty default table is
		// kept.
		if (object.has("texts") && object.get("texts").isJsonObject()) {
			d.texts = AtlasTexts.fromJson(object.getAsJsonObject("texts"));
		}
		d.validate();
		return d;
	}

	/**
	 * Throws on the first problem found. It is not read-only, because it assigns unset level
	 * experience flags.
	 */
	public void validate() {
		if (pools.size() > MAX_POOLS) {
			throw new AtlasException("skill_atlas.error.too_many", "pools", String.valueOf(MAX_POOLS));
		}
		if (categories.size() > MAX_CATEGORIES) {
			throw new AtlasException("skill_atlas.error.too_many", "categories", String.valueOf(MAX_CATEGORIES));
		}
		if (nodes.size() > MAX_NODES) {
			throw new AtlasException("skill_atlas.error.too_many", "nodes", String.valueOf(MAX_NODES));
		}
		for (Category c : categories.values()) {
			// Only a category with a non-empty pool must point at an existing pool.
			if (!c.hasNoPool() && !pools.containsKey(c.pool)) {
				throw new AtlasException("skill_atlas.error.missing_pool", c.pool);
			}
		}
		// Kahn's algorithm: prerequisites must form a DAG.
		Map<String, Integer> indegree = new HashMap<>();
		Map<String, List<String>> children = new HashMap<>();
		for (SkillNode n : nodes.values()) {
			if (!categories.containsKey(n.category)) {
				throw new AtlasException("skill_atlas.error.missing_category", n.id, n.category);
			}
			// An empty level list and one longer than MAX_LEVELS both report the same no_levels
			// key.
			if (n.levels.isEmpty() || n.levels.size() > SkillNode.MAX_LEVELS) {
				throw new AtlasException("skill_atlas.error.no_levels", n.id);
			}
			Category category = categories.get(n.category);
			for (SkillLevel level : n.levels) {
				// An unset flag takes the category default, so levels in a pool-less category pay
				// with experience. A level that explicitly opts out of experience with a positive
				// cost in such a category has nothing to pay with, so it is rejected.
				if (level.experience == null) {
					level.experience = category.hasNoPool();
				}
				if (!level.experience && level.cost > 0 && category.hasNoPool()) {
					throw new AtlasException("skill_atlas.error.no_skill_pool", n.id);
				}
			}
			Set<String> seen = new HashSet<>();
			for (Prerequisite p : n.prerequisites) {
				if (p.node.equals(n.id)) {
					throw new AtlasException("skill_atlas.error.self_prerequisite", n.id);
				}
				if (!nodes.containsKey(p.node)) {
					throw new AtlasException("skill_atlas.error.missing_prerequisite", n.id, p.node);
				}
				// The required level must be below the target's maxLevel. For example, a target
				// with maxLevel 3 accepts 0 to 2, and the error reports 2.
				if (p.level < 0 || p.level >= nodes.get(p.node).maxLevel()) {
					throw new AtlasException("skill_atlas.error.prerequisite_level", n.id, p.node,
							String.valueOf(nodes.get(p.node).maxLevel() - 1));
				}
				if (!seen.add(p.node)) {
					throw new AtlasException("skill_atlas.error.duplicate_prerequisite", n.id, p.node);
				}
				// children maps each prerequisite to its dependents, and indegree counts each
				// node's prerequisites. Missing and duplicate entries are rejected above, so every
				// counted edge has exactly one matching children entry.
				children.computeIfAbsent(p.node, k -> new ArrayList<>()).add(n.id);
			}
			indegree.put(n.id, n.prerequisites.size());
		}
		Deque<String> queue = new ArrayDeque<>();
		indegree.forEach((id, degree) -> {
			if (degree == 0) {
				queue.add(id);
			}
		});
		// Kahn's pass: a node enters the queue once all its prerequisites have been processed. For
		// example, with B needing A, A starts at 0 and is queued, processing A drops B to 0, and
		// processed ends at 2.
		int processed = 0;
		while (!queue.isEmpty()) {
			String id = queue.poll();
			processed++;
			for (String child : children.getOrDefault(id, Collections.emptyList())) {
				int left = indegree.merge(child, -1, Integer::sum);
				if (left == 0) {
					queue.add(child);
				}
			}
		}
		// Nodes on a cycle, or behind one, never reach zero. Some entry must therefore be
		// positive, and the first positive entry found in HashMap order is the one reported.
		if (processed < nodes.size()) {
			for (Map.Entry<String, Integer> e : indegree.entrySet()) {
				if (e.getValue() > 0) {
					throw new AtlasException("skill_atlas.error.cycle", e.getKey());
				}
			}
		}
	}

	/** The node's JSON, or JSON null if there is no such node. */
	public static JsonElement nodeOrNull(AtlasDefinition d, String id) {
		SkillNode n = d.nodes.get(id);
		return n == null ? JsonNull.INSTANCE : n.toJson();
	}
}
