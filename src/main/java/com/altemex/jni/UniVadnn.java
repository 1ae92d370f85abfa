/*
 * Wraps a native voice activity detector through a long handle that every instance call passes to
 * the native side. The constructor creates and configures the handle, deal feeds audio to it, and
 * release frees it.
 */
package com.altemex.jni;

import android.util.Log;

import com.altemex.edu.oraleval.sdk.sep15.OralEvalSDKFactory;

import java.io.File;

public class UniVadnn{

	static  {
        Log.e("load is or not?", "yes");
		// Runs the first time the class is initialized, before any native method can be called.
		System.loadLibrary("vadnn");
	}

	public static class VadException extends Exception{

	}


	public native static long uniVadInit(String resPath, Object ctx);
	public native static int uniVadReset(long handle);
	public native static int uniVadFree(long handle);
    public native static int  uniVadSetOption(long hadle , int key, String val);
	public native static int uniVadProcess(long handle, byte[] audio, int len);


	private long handle = 0;
	/**
	 * 初始化VAD组件
	 * return 加载错误抛出VadException()
	*/
	public UniVadnn(Object ctx,int timeout,int head) throws VadException {
		// Throws VadException when the working directory is missing or native init returns a zero
		// handle. Otherwise option key 0 gets head and key 2 gets timeout, both as decimal
		// strings.
		if(!(new File(OralEvalSDKFactory.WORKINGDIRFILE)).exists()){
			throw new VadException();
		}
		Log.d("UniVadnn",OralEvalSDKFactory.WORKINGDIRFILE);
		handle = uniVadInit(OralEvalSDKFactory.WORKINGDIRFILE, ctx);
		if(handle == 0){
			throw new VadException();
		}
		reset();
		uniVadSetOption(handle,0,String.valueOf(head));
		uniVadSetOption(handle,2,String.valueOf(timeout));
	}

	public int deal(byte[] audio){
	   // Always passes a length of 320, whatever the array's size.
	   return uniVadProcess(handle, audio, 320) ;
	}

	public void release(){
		uniVadFree(handle);
	}

	public void reset() {
		uniVadReset(handle);
	}
}
