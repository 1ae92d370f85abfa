/*
 * Declares only a private constructor, so no instance can be made from outside.
 */
package com.cyvorio.rc.teacher.modules.utils;

public class ArithHelper {

  private ArithHelper(){
  }

}
