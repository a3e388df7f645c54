/*
 * Holds one SpeechRecognizer for the app and applies its cloud dictation settings. init must run
 * before getRecognizer returns anything but null. It creates the recognizer and immediately calls
 * configure, which sets JSON results and PCM input.
 */
package com.valleren.plugin.util;

import android.content.Context;
import android.os.Environment;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechRecognizer;
import com.valleren.core.log.LogToast;

public class VoiceRecognizer {
    private static VoiceRecognizer instance = new VoiceRecognizer();

    private SpeechRecognizer recognizer;

    private VoiceRecognizer(){

    }

    public static VoiceRecognizer getInstance(){
        return instance;
    }

    private void createRecognizer(Context context){
        // The listener only logs the init code; a non-zero code is logged as an error, and the
        // recognizer is kept either way.
        recognizer = SpeechRecognizer.createRecognizer(context,new InitListener() {
            @Override
            public void onInit(int i) {
                LogToast.logDebug("test","SpeechRecognizer init() code = " + i);
                if (i != 0) {
                    LogToast.logError("test","" + i);
                }
            }
        });
        configure();
    }

    public void init(Context context){
        createRecognizer(context);
    }

    public SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    /**
     * 设置云端听写参数
     */
    public void configure(){
        // configure uses recognizer directly, so it depends on init having run first.
        Setting.setShowLog(false);
        String param = "params";
        recognizer.setParameter(param,null);
        recognizer.setParameter("engine_type", "cloud");
        // Results come as JSON, the form that TranscribeHelper.parseResultJson parses.
        recognizer.setParameter("result_type", "json");

        recognizer.setParameter("language", "");

        recognizer.setParameter(
                "",
                "1");
        recognizer.setParameter(
                "",
                "3000");

        recognizer.setParameter(
                "", "4000");

        recognizer.setParameter("audio_format", "pcm");

        recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "" );
        recognizer.setParameter("", "0");
    }

}
