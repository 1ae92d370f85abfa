/*
 * Holds the state of one live session. At construction it loads an in-memory map of played
 * voice-message ids from LiveVoiceMessagePreference. markVoicePlayed updates both the stored flags
 * and the map. isVoicePlayed checks only the map, so flags written elsewhere after construction
 * are not seen.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.bean;

import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.LiveVoiceMessagePreference;

import java.util.Map;

public class LiveInfo {

	//老师id
	public String teacherId;

	//直播ID(直播主键id)
	public String liveId;

	//直播的环信群聊id
	public String chatRoomId;

	// 直播状态
	public int status;

	// 监课人数
	public int listenerCount = 0;

	// 课程名称
    public String lessonTitle;

	// 课程id
	public String courseId;

	// roleId
	public String roleId;
	//角色名称
	public String roleName;

	//房间 id
	public String roomId;

	//直播类型
	public String liveType;

	//小组id
	public String teamId;

	//上次播放到的语音消息id
	public String lastPlayedMessageId;

	/**
	 * Snapshot of the stored played flags, keyed by message id.
	 */
	public Map<String,Boolean> playedVoiceKeys;

	public LiveInfo(){
		playedVoiceKeys = LiveVoiceMessagePreference.getInstance().getAllEntries();
	}

	public void markVoicePlayed(String communicateId){
		LiveVoiceMessagePreference.getInstance().markPlayed(communicateId);
		// The map is updated too, so isVoicePlayed answers true right away without reloading the
		// preferences.
		playedVoiceKeys.put(communicateId,true);
	}

	public boolean isVoicePlayed(String communicateId){
		// Only the presence of the key counts here: a stored false value would still read as
		// played.
		return playedVoiceKeys != null && playedVoiceKeys.containsKey(communicateId);
	}
}
