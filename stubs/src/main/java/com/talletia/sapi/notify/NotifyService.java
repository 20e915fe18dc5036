/*
 * Stand-in for the platform's notify service interface
 * (com.talletia.sapi.notify.NotifyService: SMS / e-mail gateway), which is not
 * available here. Only the member the library calls is declared.
 * See com.talletia.notify.NotifyImpl.
 */
package com.talletia.sapi.notify;

public interface NotifyService {

    /**
     * Sends a text message.
     * @param type 1 = SMS, 3 = e-mail
     * @param to phone numbers or e-mail addresses
     * @param attachments attachment file names, may be null
     */
    void sendTextMessage(int type, String subject, String body, String from,
            String[] to, String[] attachments);
}
