/*
 * Keeps a static instance slot and a set of pending string keys, and its private constructor
 * blocks creation from outside.
 */
package com.cyvorio.rc.teacher.modules.im;

import java.util.HashSet;

public class IMGroupMessageRequestHelper {
    private static IMGroupMessageRequestHelper instance;
    private HashSet<String> pendingKeys = new HashSet<>();

    private IMGroupMessageRequestHelper() {
    }
}
