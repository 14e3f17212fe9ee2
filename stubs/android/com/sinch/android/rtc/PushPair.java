// Stand-in for the Sinch SDK (not served): only the members this app calls, working in this process.
package com.sinch.android.rtc;

/**
 * Push data for a recipient who is not online; the app uses the type only.
 */
public class PushPair {
}
