/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.cyvorio.rc.teacher.modules.schoolservice;

public class SchoolServiceContent {
}
