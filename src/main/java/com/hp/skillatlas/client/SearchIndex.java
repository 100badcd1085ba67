package com.hp.skillatlas.client;

import com.hp.skillatlas.data.SkillNode;
import com.hp.skillatlas.data.Texts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;

/**
 * Node search over name, aliases and tooltip, including latin from Chinese characters
 * (pinyin). Matching is done on the display name the player actually sees.
 */
public final class SearchIndex {
    private record Entry(SkillNode node, String plain, String[] name, String[] alias, String[] tooltip, String id) {}

    public record Hit(SkillNode node, int score) {}

    private static List<Entry> entries = new ArrayList<>();
    /**
     * A sentinel so the first call builds, as long as the version never holds this value.
     */
    private static int builtVersion = Integer.MIN_VALUE;
    private static String builtLanguage = "";

    private SearchIndex() {}

    /**
     * Rebuilt when the definition changes and when the language switches: the display names
     * — and so everything searchable here — follow the language.
     */
    private static void ensure() {
        String lang = Minecraft.getInstance().getLanguageManager().getSelected();
        if (builtVersion == ClientAtlas.version && lang.equals(builtLanguage)) return;
        List<Entry> out = new ArrayList<>(ClientAtlas.definition.nodes.size());
        for (SkillNode n : ClientAtlas.definition.nodes.values()) {
            String plain = Names.nodePlain(n);
            String[] tooltip = PinyinText.forms(Texts.component(n.tooltip).getString());
            out.add(new Entry(n, plain, PinyinText.forms(plain),
                    PinyinText.forms(Texts.display(n.aliases)), tooltip, n.id.toLowerCase()));
        }
        // Results go to a new list that replaces the old one only after the whole build.
        entries = out;
        builtVersion = ClientAtlas.version;
        builtLanguage = lang;
    }

    private static int score(String[] forms, String q, int exact, int prefix, int contains) {
        int best = 0;
        for (int i = 0; i < forms.length; i++) {
            String f = forms[i];
            if (f.isEmpty()) continue;
            // later forms rank below earlier ones
            int penalty = i * 4;
            if (f.equals(q)) best = Math.max(best, exact - penalty);
            else if (f.startsWith(q)) best = Math.max(best, prefix - penalty);
            else if (f.contains(q)) best = Math.max(best, contains - penalty);
        }
        return best;
    }

    /** Best matches, strongest first, ties ordered by name for a stable list. */
    public static List<Hit> search(String query, Predicate<SkillNode> filter, int limit) {
        String q = PinyinText.normalize(query);
        List<Hit> hits = new ArrayList<>();
        // An empty query returns no hits rather than every node, and the index is not built.
        if (q.isEmpty()) return hits;
        ensure();
        for (Entry e : entries) {
            if (!filter.test(e.node)) continue;
            // Name weights rank above alias, id (40) and tooltip weights. A name contains-match
            // (60) still beats an alias prefix (55).
            int s = score(e.name, q, 100, 80, 60);
            s = Math.max(s, score(e.alias, q, 70, 55, 45));
            // the id also matches
            if (e.id.contains(q)) s = Math.max(s, 40);
            s = Math.max(s, score(e.tooltip, q, 25, 22, 20));
            // A score of 0 means no match. A deep form's penalty can also push a weak match to 0,
            // and then it is dropped.
            if (s > 0) hits.add(new Hit(e.node, s));
        }
        hits.sort(Comparator.comparingInt((Hit h) -> -h.score)
                .thenComparing(h -> Names.nodePlain(h.node)));
        // The sublist is copied so the result does not keep the full list alive.
        if (hits.size() > limit) return new ArrayList<>(hits.subList(0, limit));
        return hits;
    }
}
