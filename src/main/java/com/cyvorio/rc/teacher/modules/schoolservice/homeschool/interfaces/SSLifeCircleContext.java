/*
 * Lets callers obtain a Context from an object without depending on its concrete class.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.interfaces;

import android.content.Context;

public interface SSLifeCircleContext {
	/**
	 * 返回声明周期上下文
	 */
	Context getContext();
}
