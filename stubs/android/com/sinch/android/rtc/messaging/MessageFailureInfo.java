// Stand-in for the Sinch SDK (not served): only the members this app calls, working in this process.
package com.sinch.android.rtc.messaging;

import com.sinch.android.rtc.SinchError;

/**
 * Tells why a message failed.
 */
public class MessageFailureInfo {

    private final SinchError sinchError;

    public MessageFailureInfo(SinchError sinchError) {
        this.sinchError = sinchError;
    }

    public SinchError getSinchError() {
        return sinchError;
    }
}
