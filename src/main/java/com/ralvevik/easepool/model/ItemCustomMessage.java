/*
 * Holds one chat message as a serializable value that can be passed wherever the messaging
 * library's Message type is expected. Callers fill it through the setters and read it back through
 * the interface getters, with no validation, so a field that was never set reads back as null.
 */
package com.ralvevik.easepool.model;

import com.sinch.android.rtc.messaging.Message;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ItemCustomMessage implements Serializable, Message {

    /**
     * Fixed so that serialized instances stay readable after the class is recompiled, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 5042213739698110406L;
    private String messageId;
    private Map<String, String> messageHeaders;
    private String messageBody;
    private List<String> messageRecipientIds;
    private String messageSenderId;
    /**
     * setMessageTime stores the caller's Date object itself, not a copy, so later changes to that
     * object show through getTimestamp.
     */
    private Date messageTime;

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public String getTextBody() {
        return messageBody;
    }

    @Override
    public List<String> getRecipientIds() {
        return messageRecipientIds;
    }

    @Override
    public String getSenderId() {
        return messageSenderId;
    }

    @Override
    public Date getTimestamp() {
        return messageTime;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageHeaders(Map<String, String> messageHeaders) {
        this.messageHeaders = messageHeaders;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setMessageRecipientIds(List<String> messageRecipientIds) {
        this.messageRecipientIds = messageRecipientIds;
    }

    public void setMessageSenderId(String messageSenderId) {
        this.messageSenderId = messageSenderId;
    }

    public void setMessageTime(Date messageTime) {
        this.messageTime = messageTime;
    }
}
