package com.cyvorio.base.utils;

/**
 * 基础库的界面工具：同 com.solsabex.framework.utils.UIUtils
 */
public class UIUtils extends com.solsabex.framework.utils.UIUtils {
}
