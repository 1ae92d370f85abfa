/*
 * Callback with no arguments that fires on a click.
 */
package com.cyvorio.shortvideo.listener;

public interface ClickListener {
    void onClick();
}
