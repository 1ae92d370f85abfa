/*
 * Declares a class with no members, exposing only what UmengConstant defines.
 */
package com.cyvorio.enmodule.utils;

import com.cyvorio.rc.commons.xutils.UmengConstant;

public class EnUmengConstant extends UmengConstant {}
