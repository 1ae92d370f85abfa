/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyvorio.enmodule.utils;

public class StuSceneIds {}
