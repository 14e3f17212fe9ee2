// Stand-in for the Sinch SDK (not served): only the members this app calls, working in this process.
package com.sinch.android.rtc.messaging;

/**
 * Tells that a message reached its recipient; the app uses the type only.
 */
public class MessageDeliveryInfo {
}
