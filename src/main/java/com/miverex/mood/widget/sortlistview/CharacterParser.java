package com.miverex.mood.widget.sortlistview;

import android.icu.text.Transliterator;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Spells Chinese text in pinyin for sorting and searching, e.g. "北京" gives "beijing": ICU's
 * Han-Latin transliteration, with the tone marks and the spaces between syllables taken out.
 * Latin letters and digits pass through (lower-cased).
 */
public class CharacterParser {
    private static CharacterParser instance;

    private final Transliterator transliterator;

    private CharacterParser() {
        transliterator = Transliterator.getInstance("Han-Latin");
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public String getSelling(String chs) {
        String latin;
        synchronized (transliterator) {
            latin = transliterator.transliterate(chs);
        }
        String plain = Normalizer.normalize(latin, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.replaceAll("\\s", "").toLowerCase(Locale.US);
    }
}
