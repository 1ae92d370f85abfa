/*
 * Empty class with no fields or methods.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

public class PopwindowBean {

}
