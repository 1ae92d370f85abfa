/*
 * Fills a verification-code field from incoming SMS. onReceive keeps only SMS broadcasts,
 * parseMessages turns the intent's PDU extra into messages, and for each message containing the
 * keyword literal extractDigits takes the first digit run. The field is set through setCodeInput;
 * while it is null, nothing is written.
 */
package com.cyvorio.rc.teacher.modules.login.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.EditText;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

    private EditText codeInput;

    public void setCodeInput(EditText codeInput) {
        this.codeInput = codeInput;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reports the broadcast to the analytics hook before any filtering.
        VdsAgent.onBroadcastReceiver(this, context, intent);
        if (intent != null) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                // A missing PDU extra makes parseMessages throw a NullPointerException; it is
                // caught and logged here, so the receiver does not crash.
                try {
                    final SmsMessage[] messages = parseMessages(intent);
                    // Each PDU is checked on its own, so the keyword and the digits must sit in
                    // the same message part; if several parts match, the last one wins.
                    for (final SmsMessage message : messages) {
                        if (message != null) {
                            String content = message.getDisplayMessageBody();
                            if (!TextUtils.isEmpty(content) && content.contains("知识印象")) {
                                String verifyCode = extractDigits(content);
                                if (codeInput != null && verifyCode != null) {
                                    codeInput.setText("" + verifyCode);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析onReceive中的intent，将它变成短信数组。
     */
    private SmsMessage[] parseMessages(Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        byte[][] pduObjs = new byte[pdus.length][];
        for (int i = 0; i < pdus.length; i++) {
            pduObjs[i] = (byte[]) pdus[i];
        }
        byte[][] pdu = new byte[pduObjs.length][];
        int pduCount = pdu.length;
        SmsMessage[] msgs = new SmsMessage[pduCount];
        for (int i = 0; i < pduCount; i++) {
            pdu[i] = pduObjs[i];
            msgs[i] = SmsMessage.createFromPdu(pdu[i]);
        }
        return msgs;
    }

    /**
     * Returns the first digit run, e.g. "code 4821, valid 5 min" gives "4821"; with no digits it
     * returns the empty string, not null.
     */
    private String extractDigits(String src) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(src);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }
}
