/*
 * Routes requests by module name to registered Module objects. Each call looks the name up; when
 * nothing is registered it shows a short toast, and otherwise it passes the same arguments to the
 * module.
 */
package com.cyvorio.rc.commons.services.module;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ToastUtils;

import java.util.HashMap;

public class ModuleManagerImpl implements ModuleManager {
	/**
	 * Keyed by module name; registering under an existing key replaces the earlier module.
	 */
	private HashMap<String, Module> modules = new HashMap<String, Module>();

	@Override
	public void releaseAll() {
		// After the map is cleared, every request fails with the toast until modules are
		// registered again.
		modules.clear();
	}

	@Override
	public void registerModule(String key, Module value) {
		modules.put(key, value);
	}

	@Override
	public void showModule(BaseUIFragment<?> from, String to,
			Bundle data) {
		Module module = modules.get(to);
		if (null == module) {
			ToastUtils.showShortToast(from.getContext(), "该模块暂未安装或安装失败！");
		} else {
			module.showModule(from, data);
		}
	}

	@Override
	public void showModuleWithArg(BaseUIFragment<?> from, String to,
									  String hint, Bundle data) {
		Module module = modules.get(to);
		if (null == module) {
			ToastUtils.showShortToast(from.getContext(), "该模块暂未安装或安装失败！");
		} else {
			module.showModule(from, hint, data);
		}
	}

	@Override
	public void runAction(BaseUIFragment<?> from, String to, String action,
							  Bundle data) {
		Module module = modules.get(to);
		if (null == module) {
			ToastUtils.showShortToast(from.getContext(), "该模块暂未安装或安装失败！");
		} else {
			module.runAction(from, action, data);
		}
	}

	@Override
	public BaseUIFragment<?> showModuleForResult(BaseUIFragment<?> from, String to, String hint, Bundle data) {
		Module module = modules.get(to);
		if (null == module) {
			ToastUtils.showShortToast(from.getContext(), "该模块暂未安装或安装失败！");
		} else {
			return module.showModuleForResult(from, hint, data);
		}
		// Reached only when no module is registered, after the toast has been shown.
		return null;
	}

}
