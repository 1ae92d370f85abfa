/*
 * Orders Integer values ascending with Integer.compare; the raw Comparator form casts both
 * arguments before delegating.
 */
package com.cyvorio.rc.teacher.modules.homework.englishmatch;

import java.util.Comparator;

class IntegerAscendingComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return compareIntegers((Integer) first, (Integer) second);
    }

    public int compareIntegers(Integer first, Integer second) {
        return Integer.compare(first.intValue(), second.intValue());
    }
}
