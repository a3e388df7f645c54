/*
 * Builds the cache paths for recorded and converted voice files under external storage, returning
 * an empty string whenever external storage is not mounted.
 */
package com.valleren.core.voice2;

import android.os.Environment;

public class VoiceCacheFiles {
    /**
     * sd卡是否存在
     */
    public static boolean isSdCardMounted(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getRawAudioPath() {
        // Callers get "" when storage is unmounted, so a returned path has to be checked before it
        // is opened.
        return isSdCardMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "//tixa/save/changeVoice_cache/RawAudio.raw" : "";
    }

    public static String getFinalWavPath() {
        return isSdCardMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "//tixa/save/changeVoice_cache/FinalAudio.wav" : "";
    }
    public static String getFinalAmrPath() {
        return isSdCardMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "//tixa/save/changeVoice_cache/FinalAudio.amr" : "";
    }

    public final static float[][] EFFECT_PARAMS = {
            {103, 5,0},
            {98, -5,0},
            {200,0,0},
            {90 , -10,0},
            {110, 12,0},
    };
}
