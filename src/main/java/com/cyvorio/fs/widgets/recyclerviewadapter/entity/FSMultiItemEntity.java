package com.cyvorio.fs.widgets.recyclerviewadapter.entity;

/**
 * 描述 增加多类型需实现的实体类
 */
public interface FSMultiItemEntity {
}
