/*
 * Provides an explicit-component Intent for binding a service and turns the bound IBinder into an
 * InfoResult. flag is true only when the binder returns a local interface for the StringTable
 * descriptor. The three string fields are then filled through callBinder with that same
 * descriptor.
 */
package com.mob.commons.identity;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.mob.commons.StringTable;

/**
 * 通过绑定服务获取 info 的类
 * 
 */
public class ServiceInfoReader extends AbstractInfoReader {

	public ServiceInfoReader(Context context) {
		super(context);
	}

	// 获取绑定服务的 Intent
	@Override
	protected Intent createIntent() {
		Intent intent = new Intent();
		intent.setClassName(StringTable.getString(115), StringTable.getString(116));
		return intent;
	}
	
	@Override
	protected InfoResult readFromBinder(IBinder binder) {
		// 服务端是否提供了指定的本地接口
		boolean hasInterface = false;
		try {
			if(binder!=null){
				hasInterface = binder.queryLocalInterface(StringTable.getString(117))!=null;
			}
		} catch (Throwable e) {
			ErrorLogger.getInstance().log(e);
		}
		InfoResult result= new InfoResult();
		result.flag = hasInterface;

		// The package name falls back to the context's package. If it is still empty, fourth and
		// second stay null and callBinder is not called for them.
		if (TextUtils.isEmpty(packageName) && context != null) {
			packageName = context.getPackageName();
		}
		
		// first is requested with no arguments. fourth and second pass the package name.
		result.first = callBinder(StringTable.getString(69), binder, StringTable.getString(117), 1, new String[0]);
		result.fourth = TextUtils.isEmpty(packageName) ? null : callBinder(StringTable.getString(70), binder, StringTable.getString(117), 2, packageName);
		result.second = TextUtils.isEmpty(packageName) ? null : callBinder(StringTable.getString(75), binder, StringTable.getString(117), 3, packageName);
		return result;
	}
}
