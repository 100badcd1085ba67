package com.hp.skillatlas.client;

import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Search text normalisation with pinyin: Chinese names can be found by their toneless pinyin
 * ("zhayao") or its initials ("zy") as well as by the characters themselves.
 */
public final class PinyinText {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as "v", so a query typed on a plain keyboard can match it.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinyinText() {}

    /** Lowercase, without formatting codes and without any whitespace; never null. */
    public static String normalize(String text) {
        if (text == null) return "";
        StringBuilder b = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A section sign starts a two-character formatting code, so skipping one extra index
            // drops the code letter as well. A sign at the very end simply ends the loop.
            if (c == '\u00a7') i++;
            else if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) b.append(c);
        }
        // Locale.ROOT keeps lowercasing independent of the user's locale. Under a Turkish default,
        // for example, "I" would not become "i".
        return b.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * The searchable forms of a text, best first: the normalized text, then its full pinyin and
     * its initials (both empty when the text has no Chinese characters).
     */
    public static String[] forms(String text) {
        String n = normalize(text);
        StringBuilder full = new StringBuilder(), initials = new StringBuilder();
        boolean han = false;
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            String syllable = pinyin(c);
            if (syllable == null) {
                full.append(c);
                initials.append(c);
            } else {
                han = true;
                full.append(syllable);
                // Non-Han characters pass into both forms unchanged. Each Han character adds its
                // whole syllable to the full form and only its first letter to the initials.
                initials.append(syllable.charAt(0));
            }
        }
        // Pinyin forms that would only repeat the normalized text are returned empty instead.
        return han ? new String[]{n, full.toString(), initials.toString()} : new String[]{n, "", ""};
    }

    /** The first reading of a Han character, or null for anything else. */
    private static String pinyin(char c) {
        // The script check keeps digits, Latin letters and punctuation out of the lookup.
        // Polyphonic characters always use their first reading.
        if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) return null;
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 || readings[0].isEmpty() ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
