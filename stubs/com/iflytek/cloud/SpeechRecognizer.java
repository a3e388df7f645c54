/* Stand-in for the iFlytek speech SDK's SpeechRecognizer (com.iflytek.cloud): not a copy. There is no speech
   recognition service: init reports NO_SERVICE to the InitListener, startListening returns NO_SERVICE without
   listening, and writeAudio does nothing. Parameters are only kept. */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;

public class SpeechRecognizer {
    /** Error code the stand-in reports: no recognition service in this build. */
    public static final int NO_SERVICE = 21001;

    private final HashMap<String, String> params = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(NO_SERVICE);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        return NO_SERVICE;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        return NO_SERVICE;
    }
}
