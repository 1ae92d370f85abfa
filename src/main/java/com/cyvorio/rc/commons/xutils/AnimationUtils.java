package com.cyvorio.rc.commons.xutils;

/**
 * 动画工具类
 */
public class AnimationUtils {

}
