package com.miverex.mood.widget.sortlistview;

import java.util.Comparator;

/**
 * Orders cities by their sort letter: "@" first, then A to Z, "#" last.
 */
public class PinyinComparator implements Comparator<City> {

    public int compare(City o1, City o2) {
        return rank(o1.getSortLetters()) - rank(o2.getSortLetters());
    }

    private static int rank(String letter) {
        if ("@".equals(letter)) {
            return -1;
        }
        if ("#".equals(letter)) {
            return Character.MAX_VALUE;
        }
        return letter.charAt(0);
    }
}
