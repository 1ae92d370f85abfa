/*
 * Declares an empty generic marker type with no methods.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter;

public interface SSAdapterBehavior<DataType> {

}
