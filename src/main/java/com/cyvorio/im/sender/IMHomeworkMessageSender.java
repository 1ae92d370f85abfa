/*
 * Homework sender that passes a null message and a null observer to IMSender.
 */
package com.cyvorio.im.sender;

import com.cyvorio.im.immessage.IMHomeworkMessage;

public class IMHomeworkMessageSender extends IMSender<IMHomeworkMessage> {
    protected IMHomeworkMessageSender() {
        super(null, null);
    }
}
