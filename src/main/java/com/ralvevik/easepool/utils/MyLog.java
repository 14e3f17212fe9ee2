/*
 * Logging entry point whose e method ignores its message and prints nothing.
 */
package com.ralvevik.easepool.utils;

public class MyLog {
    public static void e(String msg) {
    }
}
