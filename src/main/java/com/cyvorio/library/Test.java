/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyvorio.library;

public class Test{

}
