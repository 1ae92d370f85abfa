/*
 * Holds only a log tag and declares no methods.
 */
package com.cyvorio.fs.xutils;

public class FSUrlUtils {

    private static final String TAG = "FSUrlUtils";

}
