/*
 * Decides whether a player can take a node's next level and what state the node shows. check tests
 * in a fixed order (node present, not maxed, prerequisites, experience or pool points, then items
 * through the caller's predicate) and returns the first failure. state combines that result with
 * the current level. The overloads without an experience argument pass 0, so any experience-paid
 * level with a positive cost reports NO_EXPERIENCE.
 */
package com.hp.skillatlas.data;

import java.util.List;
import java.util.function.Predicate;

/** Pure state logic. Item requirements are passed in as a predicate. */
public final class AtlasLogic {
	private AtlasLogic() {}

	public enum State {
		LOCKED,
		UNAFFORDABLE,
		AVAILABLE,
		LEARNED,
		UPGRADABLE,
		MAXED
	}

	public enum Check {
		OK,
		MISSING,
		MAXED,
		LOCKED,
		NO_POINTS,
		NO_EXPERIENCE,
		NO_ITEMS
	}

	/**
	 * Prerequisites naming unknown nodes are skipped, and with none left the node is open. For
	 * example, with two known prerequisites and one met, the result is false when requireAll is
	 * set and true otherwise.
	 */
	public static boolean prerequisitesMet(AtlasDefinition d, SkillNode n, PlayerProgress p) {
		int total = 0;
		int met = 0;
		for (Prerequisite pre : n.prerequisites) {
			if (!d.nodes.containsKey(pre.node)) {
				continue;
			}
			total++;
			if (pre.met(p)) {
				met++;
			}
		}
		if (total == 0) {
			return true;
		}
		return n.requireAll ? met == total : met > 0;
	}

	/** A hidden node shows once learned or once its prerequisites are met. */
	public static boolean visible(AtlasDefinition d, SkillNode n, PlayerProgress p) {
		return !n.hidden || p.level(n.id) > 0 || prerequisitesMet(d, n, p);
	}

	public static Check check(AtlasDefinition d, SkillNode n, PlayerProgress p, Predicate<List<ItemCost>> items) {
		return check(d, n, p, items, 0L);
	}

	/** Checks limits, prerequisites and funds before testing item costs. */
	public static Check check(AtlasDefinition d, SkillNode n, PlayerProgress p, Predicate<List<ItemCost>> items,
			long experience) {
		if (n == null) {
			return Check.MISSING;
		}
		int level = p.level(n.id);
		if (level >= n.maxLevel()) {
			return Check.MAXED;
		}
		if (!prerequisitesMet(d, n, p)) {
			return Check.LOCKED;
		}
		// level is below maxLevel here, so this is the next level to buy; level 0 selects the
		// first entry.
		SkillLevel next = n.levels.get(level);
		if (d.usesExperience(n, next)) {
			if (experience < next.cost) {
				return Check.NO_EXPERIENCE;
			}
		} else if (p.points(d.poolOf(n)) < next.cost) {
			return Check.NO_POINTS;
		}
		// The item predicate is called only when the level lists items, and only after funds pass.
		if (!next.items.isEmpty() && !items.test(next.items)) {
			return Check.NO_ITEMS;
		}
		return Check.OK;
	}

	public static State state(AtlasDefinition d, SkillNode n, PlayerProgress p, Predicate<List<ItemCost>> items) {
		return state(d, n, p, items, 0L);
	}

	public static State state(AtlasDefinition d, SkillNode n, PlayerProgress p, Predicate<List<ItemCost>> items,
			long experience) {
		int level = p.level(n.id);
		Check c = check(d, n, p, items, experience);
		if (c == Check.MAXED) {
			return State.MAXED;
		}
		// For a node already learned, any failure other than MAXED, including LOCKED, shows as
		// LEARNED.
		if (level > 0) {
			return c == Check.OK ? State.UPGRADABLE : State.LEARNED;
		}
		if (c == Check.LOCKED) {
			return State.LOCKED;
		}
		return c == Check.OK ? State.AVAILABLE : State.UNAFFORDABLE;
	}
}
