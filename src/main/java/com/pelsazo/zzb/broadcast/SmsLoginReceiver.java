/*
 * Picks a user name, a company and a password out of an incoming SMS and passes them to the
 * listener set with setOnReceivedMessageListener, but only when all three are found.
 */
package com.pelsazo.zzb.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a login SMS ("用户名:… 公司:… 密码:…") and hands the three values to the listener.
 */
public class SmsLoginReceiver extends BroadcastReceiver {

    public interface MessageListener {
        void onReceived(String user, String company, String pwd);
    }

    private MessageListener listener;

    public void setOnReceivedMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The parts of a long message are joined in order before matching, so a value split across
        // parts is still found.
        SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (msgs == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage m : msgs) {
            if (m != null) {
                body.append(m.getMessageBody());
            }
        }
        String text = body.toString();
        String user = find(text, "用户名");
        // The optional last character lets both 公司 and 公司名 match.
        String company = find(text, "公司名?");
        String pwd = find(text, "密码");
        if (listener != null && user != null && company != null && pwd != null) {
            listener.onReceived(user, company, pwd);
        }
    }

    /** The value after "label:" or "label：", up to a space or punctuation; null when absent. */
    static String find(String text, String label) {
        // The label is used as a regex and the first match wins. E.g. "用户名:ab 公司：cd，密码: 12" gives
        // "ab", "cd" and "12".
        Matcher m = Pattern.compile(label + "[:：]\\s*([^\\s,，。;；]+)").matcher(text);
        return m.find() ? m.group(1) : null;
    }
}
