/*
 * Keeps a static instance slot and a driver list, both unset; the only constructor is private.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric;

import java.util.Vector;

public class LyricRefreshController {
	private static LyricRefreshController instance;
	private Vector<LyricRefreshDriver> drivers = null;
	
	private LyricRefreshController() {
	}
}
