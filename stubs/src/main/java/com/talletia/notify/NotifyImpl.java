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

import com.talletia.omm.ConfigImpl;
import com.talletia.sapi.notify.NotifyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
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
                addressees.append(clean(to[i]));
            }
        }
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date()));
        line.append("\ttype=").append(type);
        line.append("\tfrom=").append(clean(from));
        line.append("\tto=").append(addressees);
        line.append("\tsubject=").append(clean(subject));
        line.append("\tbody=").append(clean(body));
        line.append('\n');
        try {
            Object setting = ConfigImpl.getInstance()
                    .getConfigAsHashtable("/zteconfig/global").get(OUTBOX_KEY);
            String path = (setting == null || "".equals(setting))
                    ? DEFAULT_OUTBOX : (String) setting;
            File file = new File(path);
            synchronized (NotifyImpl.class) {
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
                try {
                    w.write(line.toString());
                } finally {
                    w.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String clean(String s) {
        return (s == null) ? "" : s.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    }
}
