/*
 * Stand-in for the platform's logging service interface
 * (com.talletia.sapi.log.LogService), which is not available here.
 * Only the member the library calls is declared. See com.talletia.log.LogImpl.
 */
package com.talletia.sapi.log;

public interface LogService {

    /** Appends one record to the security log file of the given service key. */
    void insertDefaultSecuLogToFile(String serviceKey, String operName,
            String hostName, String result, String operType, String description);
}
