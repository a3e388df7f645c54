/* Stand-in for the iFlytek speech SDK's SpeechError (com.iflytek.cloud): not a copy; an error code and text. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }
}
