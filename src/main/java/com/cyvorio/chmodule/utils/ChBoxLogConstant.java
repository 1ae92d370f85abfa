/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvorio.chmodule.utils;

public class ChBoxLogConstant {
}
