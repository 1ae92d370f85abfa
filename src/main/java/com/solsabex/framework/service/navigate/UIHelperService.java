package com.solsabex.framework.service.navigate;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;

/**
 * 为页面创建 UIFragmentHelper（"ui_helper_svs"）
 */
public interface UIHelperService {
    <T extends BaseUIFragmentHelper> T getUIFragmentHelper(BaseFragment baseFragment);
}
