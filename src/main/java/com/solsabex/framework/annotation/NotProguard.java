package com.solsabex.framework.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标注不被混淆的类
 */
@Retention(RetentionPolicy.CLASS)
public @interface NotProguard {
}
