// Stand-in for the Sinch SDK (not served): only the members this app calls, working in this process.
package com.sinch.android.rtc;

/**
 * Why a message could not be sent.
 */
public class SinchError {

    private final String message;

    public SinchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
