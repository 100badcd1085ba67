// Stand-in for brigadier's Suggestions: the completions offered for one argument (none on the stand-in).
package com.mojang.brigadier.suggestion;

/**
 * Always empty; brigadier's holds a range and a suggestion list.
 */
public class Suggestions {
}
