/*
 * Declares an empty utility class with no members.
 */
package com.cyvorio.bukelistening.utils;

public class ConstUtils {

}
