/*
 * Turns voice messages into text by feeding a local audio file to a SpeechRecognizer and storing
 * the recognized words as the message text. transcribe filters and de-duplicates requests through
 * a lock-guarded pending list, then starts a thread that copies the audio, configures the
 * recognizer and writes the samples. Results come back to TranscribeListener, which joins partial
 * results. On the last result or on any error, it writes the text into the IM object and the local
 * message table.
 */
package com.valleren.plugin.util;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.io.StreamToFile;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImContentUri;
import com.valleren.util.ImageUrls;
import com.valleren.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 语音转换文字帮助类
 */
public class TranscribeHelper {

    /**
     * Created eagerly, so every caller shares one pending list and one lock.
     */
    private static TranscribeHelper instance = new TranscribeHelper();

    public static final String uploadUrl = ServerConfig.baseUrlWithSlash + "message/uploadAudioWithText.jsp";

    private TranscribeHelper() {
        pendingList = new ArrayList<IM>();
    }

    public static TranscribeHelper getInstance() {
        return instance;
    }

    private void removeById(long id) {
        lock.lock();
        // Stepping i back after a removal keeps the element shifted into slot i from being
        // skipped, so every entry with that id is removed.
        for (int i = 0; i < pendingList.size(); i++) {
            if (pendingList.get(i).getId() == id) {
                pendingList.remove(i);
                i--;
            }
        }
        lock.unlock();
    }

    private boolean isPending(IM im) {
        lock.lock();
        for (int i = 0; i < pendingList.size(); i++) {
            if (pendingList.get(i).getId() == im.getId()) {
                // The lock is released on the early return as well, since that path exits the loop
                // without reaching the unlock below.
                lock.unlock();
                return true;
            }
        }
        lock.unlock();
        return false;
    }

    private ArrayList<IM> pendingList;
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Returns true once the work has been started, not when text is available; false means the
     * message was filtered out or is already pending.
     */
    public boolean transcribe(final IM im, final SpeechRecognizer recognizer) {
        //1.没有文字信息
        //2.没有重复提交，在执行列表中。
        if (im.getFileType() != 3) {
            return false;
        }
        // Skips messages with no audio path or with text already set, so a stored transcript is
        // never redone.
        if (TextUtils.isEmpty(im.getTempFilePath()) || !TextUtils.isEmpty(im.getMsg())) {
            return false;
        }

        if (isPending(im)) {
            return false;
        }

        final TranscribeListener listener = new TranscribeListener(im);
        lock.lock();
        pendingList.add(im);
        lock.unlock();

        new Thread() {
            public void run() {
                try {
                    String path = im.getTempFilePath();
					if (!ImageUrls.isLocalFile(path)) {
						LogToast.logDebug("TEST", "IM语音转文字失败，非本地路径 url " + path);
						return;
					}
					StreamToFile writer = new StreamToFile();
					File file = new File(path);
					writer.saveStream(new FileInputStream(new File(path)),
							file.getParent(),
							file.getName().replace("", "_translate.wav"));
					String transPath = path.replace("", "_translate.wav");
					recognizer.setParameter("asr_source_path",
							transPath);
					recognizer.setParameter("sample_rate", "8000");
					// A non-zero start code goes to onError, which stores the placeholder text, so
					// the message does not stay without text.
					int ret = recognizer.startListening(listener);
                    if (ret != 0) {
                        listener.onError(null);
                        LogToast.logError("","" + ret);
                        return;
                    }
                    //识别语音来源
                    byte[] samples = StorageUtils.readFileBytes(transPath);
                    // If the converted file cannot be read, the placeholder is stored in the same
                    // way.
                    if(samples!=null){
                        recognizer.writeAudio(samples, 0, samples.length);
                    }else{
                        listener.onError(null);
                        LogToast.logError("","");
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The id leaves the pending list when this thread ends, which can be before
                    // the recognizer reports its final result.
                    removeById(im.getId());
                }
            }
        }.start();

        return true;
    }

    static class TranscribeListener implements RecognizerListener {

        private IM message;
        /**
         * Accumulates text across partial results until the recognizer flags the last one.
         */
        private String result = "";

        TranscribeListener(IM message) {
            this.message = message;
        }

        private String extractText(RecognizerResult recognizerResult) {
            return parseResultJson(recognizerResult.getResultString());
        }

        private void updateMessageText(IM im, String text) {
            if (TextUtils.isEmpty(text)) {
                // A null or empty result still replaces the message text, with a placeholder
                // meaning nothing was heard.
                text = "[什么都没有听到]";
            }
            im.setMsg(text);

            ContentValues cv = new ContentValues();
            cv.put("msg", text);
            BaseApplication.getInstance().getContentResolver().update(
                    ImContentUri.buildImUri(BaseApplication.getInstance()), cv,
                    "",
                    new String[]{im.getId() + ""});

            LogToast.logDebug("TEST","" + im.getId() + "" + text);
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {

            Log.d("", recognizerResult.getResultString());
            result += extractText(recognizerResult);


            // Only the final callback writes, so the message is updated once with the full joined
            // text.
            if (b) {
                updateMessageText(message, result);
            }

        }

        @Override
        public void onError(SpeechError speechError) {
            updateMessageText(message, null);
        }

        public String parseResultJson(String json) {

            StringBuffer stringBuffer = new StringBuffer();
            try {
                JSONTokener tokener = new JSONTokener(json);
                // Example: {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} yields "你好". Only the
                // first candidate of each word is kept, and on a parse error the words collected
                // so far are returned.
                JSONObject joResult = new JSONObject(tokener);

                JSONArray words = joResult.getJSONArray("ws");
                for (int i = 0; i < words.length(); i++) {
                    // 转写结果词，默认使用第一个结果
                    JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                    JSONObject obj = items.getJSONObject(0);
                    stringBuffer.append(obj.getString("w"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return stringBuffer.toString();
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    }
}
