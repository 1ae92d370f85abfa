/*
 * Lets a data item report which item type it belongs to.
 */
package com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.entity;

/**
 * 支持多条目数据父类，有多种条目时候需要传入
 */
public interface MultiItemEntity {
    int getItemType();
}
