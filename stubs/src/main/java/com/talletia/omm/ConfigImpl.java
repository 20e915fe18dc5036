/*
 * Stand-in for the platform's configuration service (the "config server"
 * behind com.talletia.sapi.omm.ConfigService), which is not available here.
 *
 * The settings under a configuration path are read from a properties file:
 * path "/zteconfig/global" -> resource "zteconfig/global.properties"
 * (leading "/" dropped, ".properties" appended).
 *
 * Where the file is looked up:
 *   - if the system property "zteconfig.dir" is set, in that folder, i.e.
 *     <zteconfig.dir>/zteconfig/global.properties (no classpath fallback then);
 *   - otherwise on the classpath (the library ships
 *     src/main/resources/zteconfig/global.properties).
 * The file is read on every call, so settings may be changed at run time.
 * A missing or unreadable file gives an empty Hashtable. Values are trimmed.
 */
package com.talletia.omm;

import com.talletia.sapi.omm.ConfigService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class ConfigImpl implements ConfigService {

    /** System property naming the folder that holds zteconfig/global.properties. */
    private static final String DIR_PROPERTY = "zteconfig.dir";

    private static final ConfigImpl INSTANCE = new ConfigImpl();

    public static ConfigService getInstance() {
        return INSTANCE;
    }

    public Hashtable getConfigAsHashtable(String path) {
        Hashtable table = new Hashtable();
        if (path == null) {
            return table;
        }
        String resource = path.startsWith("/") ? path.substring(1) : path;
        resource = resource + ".properties";
        Properties props = new Properties();
        InputStream in = null;
        try {
            String dir = System.getProperty(DIR_PROPERTY);
            if (dir != null && dir.trim().length() > 0) {
                File file = new File(dir.trim(), resource);
                if (file.isFile()) {
                    in = new FileInputStream(file);
                }
            } else {
                ClassLoader cl = ConfigImpl.class.getClassLoader();
                in = (cl != null) ? cl.getResourceAsStream(resource)
                        : ClassLoader.getSystemResourceAsStream(resource);
            }
            if (in != null) {
                props.load(in);
            }
        } catch (Exception e) {
            props.clear();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            table.put(e.getKey(), String.valueOf(e.getValue()).trim());
        }
        return table;
    }
}
