/*
 * Implements DebugService; releaseAll has nothing to free and does nothing.
 */
package com.solsabex.framework.service.debug;

public class DebugServiceImpl implements DebugService {
    @Override
    public void releaseAll() {
    }
}
