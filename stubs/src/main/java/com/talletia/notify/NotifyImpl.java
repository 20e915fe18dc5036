/*
 * Stand-in for the platform's notify service (the SMS and e-mail gateway
 * behind com.talletia.sapi.notify.NotifyService), which is not available here.
 * Nothing is really sent: each message is appended as one line (UTF-8) to the
 * outbox file named by the setting "notify.outbox" under /zteconfig/global
 * (read via ConfigImpl; default "target/notify-outbox.txt", relative paths
 * against the working directory; parent folders are created):
 *   yyyy.MM.dd HH:mm:ss<TAB>type=<n><TAB>from=<from><TAB>to=<a,b><TAB>subject=<subject><TAB>body=<body>
 * (type 1 = SMS, 3 = e-mail; tabs and line breaks inside fields become spaces;
 * attachments are not recorded). Errors are swallowed (printed), nothing is thrown.
 */
package com.talletia.notify;

import com.talletia.log.LogImpl;
import com.talletia.omm.ConfigImpl;
import com.talletia.sapi.notify.NotifyService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifyImpl implements NotifyService {

    private static final String OUTBOX_KEY = "notify.outbox";
    private static final String DEFAULT_OUTBOX = "target/notify-outbox.txt";

    private static final NotifyImpl INSTANCE = new NotifyImpl();

    public static NotifyService getInstance() {
        return INSTANCE;
    }

    public void sendTextMessage(int type, String subject, String body, String from,
            String[] to, String[] attachments) {
        StringBuilder addressees = new StringBuilder();
        if (to != null) {
            for (int i = 0; i < to.length; i++) {
                if (i > 0) {
                    addressees.append(',');
                }
                addressees.append(LogImpl.clean(to[i]));
            }
        }
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date()));
        line.append("\ttype=").append(type);
        line.append("\tfrom=").append(LogImpl.clean(from));
        line.append("\tto=").append(addressees);
        line.append("\tsubject=").append(LogImpl.clean(subject));
        line.append("\tbody=").append(LogImpl.clean(body));
        line.append('\n');
        try {
            Object setting = ConfigImpl.getInstance()
                    .getConfigAsHashtable("/zteconfig/global").get(OUTBOX_KEY);
            String path = (setting == null || "".equals(setting))
                    ? DEFAULT_OUTBOX : (String) setting;
            LogImpl.appendLine(new File(path), line.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
