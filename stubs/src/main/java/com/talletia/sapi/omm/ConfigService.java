/*
 * Stand-in for the platform's configuration service interface
 * (com.talletia.sapi.omm.ConfigService), which is not available here.
 * Only the member the library calls is declared. See com.talletia.omm.ConfigImpl.
 */
package com.talletia.sapi.omm;

import java.util.Hashtable;

public interface ConfigService {

    /**
     * Returns the platform settings under the given configuration path
     * (e.g. "/zteconfig/global"); an empty table when none are found.
     */
    Hashtable getConfigAsHashtable(String path);
}
