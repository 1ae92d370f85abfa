package com.cyvorio.rc.commons.xutils;

import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;

/**
 * 应用内弹框：即框架的 FrameDialog，按类创建（createCenterDialog 等）、show(parent) 显示、dismiss 关闭
 */
public class FrameDialog<T extends BaseUIFragmentHelper> extends com.solsabex.framework.app.dialog.FrameDialog<T> {
}
