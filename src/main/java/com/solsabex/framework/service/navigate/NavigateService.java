package com.solsabex.framework.service.navigate;

import com.solsabex.framework.app.fragment.BaseSubFragment;

/**
 * 页面栈服务（"navigate_svs"）
 */
public interface NavigateService {

    /** 关闭 fragment 页面 */
    void removeSubFragment(BaseSubFragment fragment);

    /** 关闭 fragment 之上的所有页面 */
    void removeAllFragment(BaseSubFragment fragment);
}
