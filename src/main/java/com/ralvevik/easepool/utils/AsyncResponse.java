/*
 * Callback type with one method that receives a finished task's string output.
 */
package com.ralvevik.easepool.utils;

public interface AsyncResponse {
    void processFinish(String output);
}
