/*
 * Declares two empty nested classes that carry no state or behaviour; only their distinct types
 * tell them apart.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils;

public class Markers {

	public static class WriteMarker {
	}

	public static class ReadMarker {
	}
}
