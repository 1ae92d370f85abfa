/*
 * Field annotation kept at runtime that names a view id by its resource name string rather than
 * its integer.
 */
package com.solsabex.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 由布局中的view id名称(R.id下的名字)注入到字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AttachViewStrId {
    String value();
}
