/*
 * Reads identity values through a content provider's call() method, using keys from StringTable.
 * collectInfo makes four calls: one for the boolean flag and three for string fields. A bundle
 * counts as successful when its status int equals 0. Any error leaves the field at its default:
 * false or null.
 */
package com.mob.commons.identity;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.mob.commons.StringTable;

/**
 * 通过 ContentProvider 获取 info 的类
 * 
 */
public class ProviderInfoReader extends AbstractInfoReader {
	
	// provider 的 URI
	private Uri providerUri = Uri.parse(StringTable.getString(118));

	public ProviderInfoReader(Context context) {
		super(context);
	}

	@Override
	protected InfoResult collectInfo() {
		InfoResult result = new InfoResult();
		result.flag = readFlag();
		// second and fourth pass the package name as the call argument; first passes null.
		result.second = readString(StringTable.getString(102),packageName);
		result.first = readString(StringTable.getString(100),null);
		result.fourth = readString(StringTable.getString(101),packageName);
		return result;
	}
	
	// 读取指定 key 的返回值，并转为 string 类型
	private String readString(String key,String arg){
		String res = null;
		Bundle bundle = callProvider(key,arg);
		// On success, the value comes from one key. Otherwise a non-null bundle is still read,
		// from a different key, so the field can be non-null even after a failed call.
		if(isSuccess(bundle)){
			res = bundle.getString(StringTable.getString(122));
		}else if(bundle != null){
			res = bundle.getString(StringTable.getString(123));
		}
		return res;
	}

	// 读取 flag 的值，key 是固定的
	private boolean readFlag(){
		boolean res = false;
		Bundle bundle = callProvider(StringTable.getString(120),null);
		if(isSuccess(bundle)){
			// If the call succeeded but the flag key is absent, the flag defaults to true.
			res = bundle.getBoolean(StringTable.getString(121),true);
		}
		return res;
	}
	
	// 通过 call 方法获取对应 key 的 bundle
	private Bundle callProvider(String key,String arg){
		Bundle bundle = null;
		try {
			// From API 17, an unstable client is used, so a provider crash doesn't take down this
			// process. It is closed on API 24+ and released on older versions. On API 11–16,
			// ContentResolver.call is used. Below API 11, nothing is called and the bundle is
			// null.
			if (Build.VERSION.SDK_INT >= 17) {
				ContentProviderClient mContentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(providerUri);
				if (mContentProviderClient != null) {
					try {
						bundle = mContentProviderClient.call(key, arg, null);
					} finally {
						if(Build.VERSION.SDK_INT >= 24){
							mContentProviderClient.close();
						}else{
							mContentProviderClient.release();
						}
					}
				}
			} else if(Build.VERSION.SDK_INT >= 11){
				bundle = context.getContentResolver().call(providerUri, key, arg, null);
			}
		} catch (Throwable t) {
			ErrorLogger.getInstance().log(t);
		}
		return bundle;
	}

	// 判断该 bundle 是否为成功读取的
	private boolean isSuccess(Bundle bundle){
		boolean res = false;
		if(bundle != null){
			try{
				// A missing status key yields -1, which counts as failure.
				res = bundle.getInt(StringTable.getString(119),-1) == 0;
			}catch (Throwable t){
				res = false;
			}
		}
		return res;
	}
}
