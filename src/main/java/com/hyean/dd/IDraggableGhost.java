/*
 * Drag ghost that keeps a link to the draggable it stands for.
 */
package com.hyean.dd;

/**
 * 拖动时跟随手指的重影
 */
public interface IDraggableGhost {

    IDraggable getNatureDraggable();

    void setNatureDraggable(IDraggable draggable);
}
