package com.cyvorio.enmodule.widgets.video;

/**
 * 视频控制条的播放状态回调，与语文模块的同一接口
 */
public interface IStatusChangeListener extends com.cyvorio.chmodule.widgets.video.IStatusChangeListener {
}
