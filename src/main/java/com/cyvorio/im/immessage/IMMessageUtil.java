/*
 * Rebuilds typed message wrappers from raw EMMessages by switching on the "message_type" attribute
 * and, for system messages, on "subType". Single and list forms exist both with and without an
 * explicit group flag; the list forms map each element in order and return null for a null list.
 * Types it does not recognise become IMUnkownMessage.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class IMMessageUtil {

    public static IMUIMessage fromEMMessage(EMMessage emMessage) {
        // A missing attribute reads as "", which goes to the default case and gives
        // IMUnkownMessage.
        String messageType = emMessage.getStringAttribute("message_type", "");
        switch (messageType) {
            case "message_type_txt"://文本
                return new IMTxtMessage(emMessage);
            case "message_type_image"://图片
                return new IMImageMessage(emMessage);
            case "message_type_voice"://语音
                return new IMVoiceMessage(emMessage);
            case "message_type_video"://视频
                return new IMVideoMessage(emMessage);
            case "message_type_homework"://作业
                return new IMHomeworkMessage(emMessage);
            case "message_type_system"://系统消息
                // Example: message_type_system with subType addClassNotify yields
                // IMSystemJoinClassMessage.
                String subType = emMessage.getStringAttribute("subType", "");
                switch (subType) {
                    case "appointTeacher":
                        return new IMSystemAppointTeacherMessage(emMessage);
                    case "addClassNotify":
                        return new IMSystemJoinClassMessage(emMessage);
                    case "systemSubTypeGroupSilent":
                        return new IMSystemGroupSilentMessage(emMessage);
                    default:
                        break;
                }
                // An unknown or missing subType breaks out of the outer switch to the final return
                // below; this break also keeps control from falling into the next case.
                break;
            case "message_type_familySchool":
                return new IMNoticeMessage(emMessage);
            case "message_type_web":
                return new IMWebMessage(emMessage);
            // Explicit unknown and the default case build the same wrapper.
            case "message_type_unknown":
                return new IMUnkownMessage(emMessage);
            default:
                return new IMUnkownMessage(emMessage);
        }
        // Reached only by system messages whose subType matched none of the three cases.
        return new IMUnkownMessage(emMessage);
    }

    /**
     * Same dispatch, passing isGroup into every constructor.
     */
    public static IMUIMessage fromEMMessage(EMMessage emMessage, boolean isGroup) {
        String messageType = emMessage.getStringAttribute("message_type", "");
        switch (messageType) {
            case "message_type_txt"://文本
                return new IMTxtMessage(emMessage, isGroup);
            case "message_type_image"://图片
                return new IMImageMessage(emMessage, isGroup);
            case "message_type_voice"://语音
                return new IMVoiceMessage(emMessage, isGroup);
            case "message_type_video"://视频
                return new IMVideoMessage(emMessage, isGroup);
            case "message_type_homework"://作业
                return new IMHomeworkMessage(emMessage, isGroup);
            case "message_type_system"://系统消息
                String subType = emMessage.getStringAttribute("subType", "");
                switch (subType) {
                    case "appointTeacher":
                        return new IMSystemAppointTeacherMessage(emMessage, isGroup);
                    case "addClassNotify":
                        return new IMSystemJoinClassMessage(emMessage, isGroup);
                    case "systemSubTypeGroupSilent":
                        return new IMSystemGroupSilentMessage(emMessage, isGroup);
                    default:
                        // Returning here for an unknown subType keeps control from falling through
                        // into the message_type_familySchool case.
                        return new IMUnkownMessage(emMessage, isGroup);
                }
            case "message_type_familySchool":
                return new IMNoticeMessage(emMessage, isGroup);
            case "message_type_web":
                return new IMWebMessage(emMessage, isGroup);
            case "message_type_unknown":
                return new IMUnkownMessage(emMessage, isGroup);
            default:
                return new IMUnkownMessage(emMessage, isGroup);
        }
    }

    /**
     * The result has the same size and order as the input; a null element makes fromEMMessage
     * throw NullPointerException.
     */
    public static List<IMUIMessage> fromEMMessageList(List<EMMessage> emMessages) {
        if (emMessages == null) {
            return null;
        }
        List<IMUIMessage> imMessages = new ArrayList<IMUIMessage>();
        for (int x = 0; x < emMessages.size(); x++) {
            EMMessage emMessage = emMessages.get(x);
            imMessages.add(fromEMMessage(emMessage));
        }
        return imMessages;
    }

    public static List<IMUIMessage> fromEMMessageList(List<EMMessage> emMessages, boolean isGroup) {
        if (emMessages == null) {
            return null;
        }
        List<IMUIMessage> imMessages = new ArrayList<IMUIMessage>();
        for (int x = 0; x < emMessages.size(); x++) {
            EMMessage emMessage = emMessages.get(x);
            // Every element gets the same isGroup value.
            imMessages.add(fromEMMessage(emMessage, isGroup));
        }
        return imMessages;
    }
}
