/*
 * Stand-in for the platform's security log service
 * (com.talletia.sapi.log.LogService), which is not available here.
 *
 * Each call appends one line to <logdir>/secu_<serviceKey>.log (UTF-8):
 *   yyyy.MM.dd HH:mm:ss<TAB>serviceKey<TAB>operName<TAB>hostName<TAB>result<TAB>operType<TAB>description
 * <logdir> is the setting "security.logdir" under /zteconfig/global (read via
 * ConfigImpl; default "target/seclog", relative paths against the working
 * directory). The folder is created if needed. Null fields are written empty;
 * tabs and line breaks inside fields become spaces. Errors are swallowed
 * (printed), nothing is thrown.
 */
package com.talletia.log;

import com.talletia.omm.ConfigImpl;
import com.talletia.sapi.log.LogService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LogImpl implements LogService {

    private static final String LOGDIR_KEY = "security.logdir";
    private static final String DEFAULT_LOGDIR = "target/seclog";

    private static final Map<String, LogImpl> INSTANCES = new HashMap<String, LogImpl>();
    private static final Object WRITE_LOCK = new Object();

    private final String serviceKey;

    private LogImpl(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public static LogService getInstance(String serviceKey) {
        String key = (serviceKey == null) ? "" : serviceKey;
        synchronized (INSTANCES) {
            LogImpl impl = INSTANCES.get(key);
            if (impl == null) {
                impl = new LogImpl(key);
                INSTANCES.put(key, impl);
            }
            return impl;
        }
    }

    public void insertDefaultSecuLogToFile(String serviceKey, String operName,
            String hostName, String result, String operType, String description) {
        String key = (serviceKey == null) ? this.serviceKey : serviceKey;
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date()));
        String[] fields = {key, operName, hostName, result, operType, description};
        for (String f : fields) {
            line.append('\t').append(clean(f));
        }
        line.append('\n');
        try {
            Object dirSetting = ConfigImpl.getInstance()
                    .getConfigAsHashtable("/zteconfig/global").get(LOGDIR_KEY);
            String dir = (dirSetting == null || "".equals(dirSetting))
                    ? DEFAULT_LOGDIR : (String) dirSetting;
            appendLine(new File(dir, "secu_" + key.replaceAll("[^A-Za-z0-9._-]", "_") + ".log"), line.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Appends one line to the file, creating its folder; also used by the notify stand-in. */
    public static void appendLine(File file, String line) throws Exception {
        synchronized (WRITE_LOCK) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                w.write(line);
            } finally {
                w.close();
            }
        }
    }

    /** A field for a tab-separated line: null as empty, tabs and line breaks as spaces. */
    public static String clean(String s) {
        return (s == null) ? "" : s.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    }
}
