package com.solsabex.framework.service.debug;

import com.solsabex.framework.service.BaseService;

/**
 * 调试服务（"debug_service"）
 */
public interface DebugService extends BaseService {
}
