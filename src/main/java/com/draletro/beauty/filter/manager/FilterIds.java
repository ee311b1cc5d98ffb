/*
 * Tells whether a group id is one of seven fixed special ids. A null argument throws
 * NullPointerException.
 */
package com.draletro.beauty.filter.manager;

public class FilterIds {
    public static boolean isSpecialFilter(Long l) {
        return l.longValue() == 42000 || l.longValue() == 40000 || l.longValue() == 44000 || l.longValue() == 46000 || l.longValue() == 47000 || l.longValue() == 48000 || l.longValue() == 49000;
    }
}
