// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): its table of hidden strings (the
// names of the device makers' ID services the identity readers ask). Those are device services not present here,
// and the table is not decoded: every entry is empty, so the readers find nothing.
package com.mob.commons;

public class StringTable {
    public static String getString(int index) {
        return "";
    }
}
