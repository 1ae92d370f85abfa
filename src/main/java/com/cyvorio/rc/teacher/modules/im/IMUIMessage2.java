/*
 * Wraps an IM message for a multi-type list adapter. It adds the read status fetched for that
 * message and maps the message to a numeric item type. getItemType checks revocation first, then
 * the message type string, then whether the message came from the system.
 */
package com.cyvorio.rc.teacher.modules.im;

import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

public class IMUIMessage2 implements MultiItemEntity {
    public OnLineIMMessageReadResultList.ReadStatusInfo getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(OnLineIMMessageReadResultList.ReadStatusInfo readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * Null until setReadStatus is called; nothing in this class fills it.
     */
    private OnLineIMMessageReadResultList.ReadStatusInfo readStatus;

    private IMUIMessage message;

    public IMUIMessage2(IMUIMessage message) {
        this.message = message;
    }

    public IMUIMessage getMessage() {
        return message;
    }

    // 每种消息类型按发送方/接收方区分不同的条目类型
    @Override
    public int getItemType() {
        // Revoked messages map to type 11, whatever their message type.
        if (message.isRevoked()) {
            return 11;
        } else {
            // Each listed type pairs a system-sent item type with a non-system one, and in every
            // pair the system code is even and the other is odd. For example, an image from the
            // system gives 4, otherwise 3. Unlisted type strings fall through to the unknown case,
            // which gives -1 for system messages and -2 otherwise.
            switch (message.getMessageType()) {
                case "message_type_txt":
                    if (message.isFromSystem()) {
                        return 2;
                    } else {
                        return 1;
                    }
                case "message_type_image":
                    if (message.isFromSystem()) {
                        return 4;
                    } else {
                        return 3;
                    }
                case "message_type_video":
                    if (message.isFromSystem()) {
                        return 8;
                    } else {
                        return 7;
                    }
                case "message_type_voice":
                    if (message.isFromSystem()) {
                        return 6;
                    } else {
                        return 5;
                    }
                case "message_type_system":
                    if (message.isFromSystem()) {
                        return 10;
                    } else {
                        return 9;
                    }
                case "message_type_homework":
                    if (message.isFromSystem()) {
                        return 12;
                    } else {
                        return 13;
                    }
                case "message_type_familySchool":
                    if (message.isFromSystem()) {
                        return 14;
                    } else {
                        return 15;
                    }
                case "message_type_web":
                    if (message.isFromSystem()) {
                        return 16;
                    } else {
                        return 17;
                    }
                case "message_type_unknown":
                default:
                    if (message.isFromSystem()) {
                        return -1;
                    } else {
                        return -2;
                    }
            }
        }
    }
}
