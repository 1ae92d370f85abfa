package com.cyvorio.rc.teacher.modules.homework.preview.event;

/**
 *热点区域相关事件
 * */

public class ShowHotAreaEvent {
}
