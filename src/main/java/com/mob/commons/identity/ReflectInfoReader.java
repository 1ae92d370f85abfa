/*
 * Loads a class named in StringTable, creates it with its no-argument constructor, and looks up
 * four methods that each take a Context. Each method is invoked reflectively for a String field of
 * InfoResult. Every lookup is guarded on its own, so a missing method leaves only its field null.
 * flag is true whenever the class loaded and was instantiated, even if none of the methods exist.
 */
package com.mob.commons.identity;

import android.content.Context;

import com.mob.commons.StringTable;

import java.lang.reflect.Method;

/**
 * 反射方式获取 info 的类
 * 
 */
public class ReflectInfoReader extends AbstractInfoReader {

	public ReflectInfoReader(Context context) {
		super(context);
	}

	@Override
	protected InfoResult collectInfo() {
		Class<?> cls = null;
		Object instance = null;
		try {
			cls = Class.forName(StringTable.getString(98));
			instance = cls.newInstance();
		} catch (Throwable t) {
			ErrorLogger.getInstance().log(t);
		}
		Method thirdMethod = null;
		Method firstMethod = null;
		Method fourthMethod = null;
		Method secondMethod = null;
		if (cls != null && instance != null) {
			try {
				thirdMethod = cls.getMethod(StringTable.getString(99), Context.class);
			} catch (Throwable t) {
				ErrorLogger.getInstance().log(t);
			}
			try {
				firstMethod = cls.getMethod(StringTable.getString(100), Context.class);
			} catch (Throwable t) {
				ErrorLogger.getInstance().log(t);
			}
			try {
				fourthMethod = cls.getMethod(StringTable.getString(101),
						Context.class);
			} catch (Throwable t) {
				ErrorLogger.getInstance().log(t);
			}
			try {
				secondMethod = cls.getMethod(StringTable.getString(102), Context.class);
			} catch (Throwable t) {
				ErrorLogger.getInstance().log(t);
			}
		}
		InfoResult result = new InfoResult();
		result.first = invokeForString(context, instance, firstMethod);
		result.fourth = invokeForString(context, instance, fourthMethod);
		result.second = invokeForString(context, instance, secondMethod);
		result.third = invokeForString(context, instance, thirdMethod);
		result.flag = !(cls == null || instance == null);
		return result;
	}

	// 反射执行方法，并转为 string 返还
	private String invokeForString(Context context, Object instance, Method m) {
		String res = null;
		if (instance != null && m != null) {
			try {
				Object value= m.invoke(instance, context);
				if(value != null){
					// A non-String return value throws ClassCastException here. The catch logs it,
					// and the field stays null.
					res=(String)value;
				}
			} catch (Throwable e) {
				ErrorLogger.getInstance().log(e);
			}
		}
		return res;
	}
}
