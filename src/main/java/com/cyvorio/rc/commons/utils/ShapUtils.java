package com.cyvorio.rc.commons.utils;

/**
 * 实物服务
 */

public class ShapUtils {
}
