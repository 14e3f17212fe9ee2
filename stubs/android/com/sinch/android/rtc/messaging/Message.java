// Stand-in for the Sinch SDK (not served): only the members this app calls, working in this process.
package com.sinch.android.rtc.messaging;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A chat message.
 */
public interface Message {

    String getMessageId();

    Map<String, String> getHeaders();

    String getTextBody();

    List<String> getRecipientIds();

    String getSenderId();

    Date getTimestamp();
}
