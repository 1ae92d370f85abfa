package com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity;

/**
 * 教师端的多条目数据，沿用通用的 MultiItemEntity
 */
public interface MultiItemEntity extends com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.entity.MultiItemEntity {
}
