package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;
import java.util.Comparator;

/**
 *  序列化 Comparator 接口
 */
public interface EntryComparator<T> extends Serializable, Comparator<T> {
}
