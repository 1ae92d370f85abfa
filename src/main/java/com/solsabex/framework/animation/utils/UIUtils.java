package com.solsabex.framework.animation.utils;

/**
 * 动画模块使用的尺寸工具, 同框架的UIUtils
 */
public class UIUtils extends com.solsabex.framework.utils.UIUtils {
}
