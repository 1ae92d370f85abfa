/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvorio.bukelistening.utils;

public class RSAUtils {
}
