/*
 * Declares only a private constructor and a static field of its own type.
 */
package com.solsabex.framework.network.utils;

public class UploaderManager {

    private UploaderManager() {   }

    private static UploaderManager instance;
}
