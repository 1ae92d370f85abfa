/*
 * Subclasses UmengConstant without adding members, so only inherited ones exist.
 */
package com.cyvorio.chmodule.utils;

import com.cyvorio.rc.commons.xutils.UmengConstant;

public class ChUmengConstant extends UmengConstant {
}
