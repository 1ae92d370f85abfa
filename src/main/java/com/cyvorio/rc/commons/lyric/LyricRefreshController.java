/*
 * Holds a private static instance field and a Vector of LyricRefreshDriver objects.
 */
package com.cyvorio.rc.commons.lyric;

import java.util.Vector;

public class LyricRefreshController {

	private static LyricRefreshController instance;

	private LyricRefreshController() {
	}

	private Vector<LyricRefreshDriver> drivers = null;

}
