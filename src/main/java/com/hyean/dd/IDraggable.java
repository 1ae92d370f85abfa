/*
 * Drag source that makes the ghost moved during a drag and can put itself back.
 */
package com.hyean.dd;

/**
 * 可拖动的视图：拖动时由重影跟随手指，没有落到可放置处时复原
 */
public interface IDraggable {

    IDraggableGhost createGhost();

    void restore();
}
