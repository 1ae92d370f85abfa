/*
 * Records which voice messages have been played, as boolean flags keyed by message id in a private
 * SharedPreferences file. A single lazily created instance, built from the app context, is
 * returned by getInstance. getAllEntries reads every stored flag, and markPlayed writes one flag
 * and commits it at once.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;

import java.util.HashMap;
import java.util.Map;

public class LiveVoiceMessagePreference {
	private static LiveVoiceMessagePreference instance;
	private final String prefName = "sp_live_voice";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	private LiveVoiceMessagePreference(Context context){
		preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	/**
	 * Synchronized so that two threads making the first call together still create just one
	 * instance.
	 */
	private static synchronized  LiveVoiceMessagePreference createInstance(){
		if (instance == null){
			instance = new LiveVoiceMessagePreference(BaseApp.getAppContext());
		}
		return instance;
	}
	
	public static LiveVoiceMessagePreference getInstance(){
		return createInstance();
	}
	
	public Map<String,Boolean> getAllEntries(){
		if (preferences.getAll() == null){
			return new HashMap<>();
		}
		// The cast assumes every stored value is a Boolean, the type markPlayed writes.
		return (Map<String,Boolean>)preferences.getAll();
	}
	
	public void markPlayed(String communicateId){
		// An empty or null id is ignored, so no blank key is ever stored.
		if (TextUtils.isEmpty(communicateId)){
			return;
		}
		editor.putBoolean(communicateId, true);
		// commit writes to disk synchronously and blocks the calling thread until the write
		// finishes.
		editor.commit();
	}
}
