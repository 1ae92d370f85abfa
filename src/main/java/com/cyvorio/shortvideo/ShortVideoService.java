/*
 * Service contract that returns the folder path where recorded short videos are saved.
 */
package com.cyvorio.shortvideo;

import com.solsabex.framework.service.BaseService;

/**
 * 短视频服务：录制的视频保存在哪个目录
 */
public interface ShortVideoService extends BaseService {
    String getVideoSavePath();
}
