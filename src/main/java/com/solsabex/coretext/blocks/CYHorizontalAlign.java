/*
 * Horizontal placement of a line's blocks within the layout width.
 */
package com.solsabex.coretext.blocks;

public enum CYHorizontalAlign {
    LEFT, CENTER, RIGHT
}
