/*
 * Declares an empty class with an empty nested AssignInfo class and no fields.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.search;

public class AssignSearchInfo {

    public static class AssignInfo {
    }

}
