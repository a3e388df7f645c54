/*
 * Records microphone audio to a raw PCM file on a background thread, then wraps it as a WAV file,
 * and separately runs a WAV through SoundTouch pitch and tempo change before encoding the result
 * to AMR. One shared instance holds the state: startRecording sets recording and starts
 * RecordingRunnable, whose loop writes PCM until stopRecording clears the flag. startVoiceChange
 * sets processing, derives the changed-WAV path and runs ChangeVoiceTask, which clears processing
 * when done.
 */
package com.valleren.core.voice2;

import android.media.AmrInputStream;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.valleren.core.log.LogToast;

import net.surina.soundtouch.SoundTouch;

public class VoiceChanger {
    /**
     * Created lazily by getInstance; the private constructor makes every caller share one recorder
     * and one set of paths.
     */
    private static VoiceChanger instance;
    /**
     * 录音设备
     */
    private AudioRecord recorder;
    /**
     * 录音缓存区大小
     */
    private int bufferSize = 0;
    /**
     * 原始录音数据路径
     */
    private String rawAudioPath = "";
    private String finalWavPath = "";
    /**
     * 录音开启标志
     */
    private volatile boolean recording = false;

    /**
     * Set by startVoiceChange and cleared in processFile or when starting the task throws; while
     * set, further voice changes are refused.
     */
    private boolean processing = false;

    private String sourcePath="";
    /**
     * Starts as "" because sourcePath is still empty; startVoiceChange recomputes it, so
     * "/x/rec.wav" becomes "/x/rec_CHANGE.wav".
     */
    private String changedWavPath = sourcePath.replace(".wav", "_CHANGE.wav");
    private String amrPath="";

    /**
     * wav文件头写入(44字节)
     *
     * @param size           音频数据长度
     * @param totalDataLen   文件总长度减8
     * @param longSampleRate 采样率
     * @param channels       声道数
     * @param byteRate       码率
     */
    private void writeWavHeader(FileOutputStream fos, long size, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException {
        // Fills the standard 44-byte RIFF/WAVE PCM header with multi-byte fields little-endian;
        // for 16000 data bytes totalDataLen is 16036 (0x3EA4), so bytes 4 and 5 become 0xA4 and
        // 0x3E.
        byte[] header = new byte[44];
        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';//ChunkID
        header[4] = (byte) (totalDataLen & 0xff);//ChunkSize
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);

        //格式名称：WAVE（4字节）
        header[8] = 'W';//Format
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        //子块1名称："fmt "（4字节）
        header[12] = 'f';//Subchunk1ID
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';//过渡字节

        //子块1大小
        header[16] = 16;//Subchunk1Size
        header[17] = 0;//过渡字节
        header[18] = 0;//过渡字节
        header[19] = 0;//过渡字节

        //2字节：可以设置为1（PCM格式）、6（A-law压缩）或7（μ-law压缩）
        header[20] = 1;//AudioFormat
        header[21] = 0;//过渡字节

        //2字节：单声道为1，双声道为2
        header[22] = (byte) channels;//NumChannels
        header[23] = 0;//过渡字节

        //4字节：采样频率
        header[24] = (byte) (longSampleRate & 0xff);//SampleRate
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);

        //4字节：码率=采样频率*采样精度*声道数/8
        header[28] = (byte) (byteRate & 0xff);//ByteRate
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);

        //2字节：块对齐
        header[32] = (byte) (channels * 16 / 8);//BlockAlign
        header[33] = 0;//过渡字节

        //2字节：单声道设置为16（采样精度（bit为单位，用以反映采样的动态范围））
        header[34] = (byte) (16);//BitsPerSample 下面为数据块
        header[35] = 0;//过渡字节

        //子块2名称："data"（4字节）
        header[36] = 'd';//Subchunk2ID
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';

        //音频数据大小
        header[40] = (byte) (long) (size & 0xff);//Subchunk2Size
        header[41] = (byte) (long) (size >> 8 & 0xff);
        header[42] = (byte) (long) (size >> 16 & 0xff);
        header[43] = (byte) (long) (size >> 24 & 0xff);

        // Writes only the header; the caller writes the sample bytes after it, and the size fields
        // must already match them.
        fos.write(header, 0, 44);
    }

    private void copyRawToWav(String RAW, String DEST) {
        long longSampleRate = 8000;//8K的采样频率
        //采样精度（采样大小）*声道数*采样频率=码率(比特/秒)
        //比如最常见的CD音质：这时的采样精度是16,采样频率是44100,双声道（立体声）
        //根据公式，就可以算出需要的码率为16 * 44100 * 2 = 1411200 b/s
        //也就是计算机一秒钟存储1411200位数据，也就是176400B，176.4KB，等于172.3Kbyte.
        //就是说1分钟CD音频唱片约10M大小

        int channels = 1;//单声道
        // Bytes per second for 16-bit samples at 8000 Hz mono: 16 * 8000 * 1 / 8 = 16000, matching
        // the settings in initRecorder.
        long byteRate = 16 * 8000 * channels / 8;

        byte[] data = new byte[bufferSize];
        try {
            FileInputStream in = new FileInputStream(RAW);
            FileOutputStream out = new FileOutputStream(DEST);
            // The raw file holds bare PCM samples with no header, so its whole byte length is the
            // data chunk size.
            long totalAudioLen = in.getChannel().size();

            //长时间音频文件总长度（包含文件头和数据）= 数据长度 + 数据起始位置 - 8
            long totalDataLen = totalAudioLen + 36;

            //写入文件头部信息
            this.writeWavHeader(out, totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate);

            //将音频数据写入文件
            int len;
            while ((len = in.read(data)) != -1) {
                out.write(data, 0, len);
            }

            in.close();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized static VoiceChanger getInstance() {
        if (null == instance) {
            instance = new VoiceChanger();
        }
        return instance;
    }

    private VoiceChanger() {

    }

    /**
     * 释放设备
     */
    private void releaseRecorder() {
        // Clearing recording ends the loop in recordAudioLoop, and that thread then stops and
        // releases its recorder, closes the raw file and wraps it as WAV. Nulling recorder makes
        // the next startRecording run initRecorder again, which re-reads the paths.
        if (recorder != null) {
            System.out.println("stopRecord");
            recording = false;
            recorder = null;
        }
    }

    private void initRecorder() {
        //录音参数设置
        rawAudioPath = VoiceCacheFiles.getRawAudioPath();
        finalWavPath = VoiceCacheFiles.getFinalWavPath();
        LogToast.logError("AudioName", "AudioName = " + rawAudioPath);
        LogToast.logError("NewAudioName", "NewAudioName = " + finalWavPath);

        int audioSource = MediaRecorder.AudioSource.MIC;//音频源：麦克风
        int sampleRateInHz = 8000;                      //采样频率
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;//录音通道：单声道
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;//量化精度：16位

        // Platform minimum buffer for 8000 Hz mono 16-bit input; the same value sizes the read
        // buffers in recordAudioLoop and copyRawToWav, so those need initRecorder to have run
        // first.
        bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        //创建AudioRecorder对象
        recorder = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSize);
    }

    /**
     * 录音线程任务
     */
    class RecordingRunnable implements Runnable {
        @Override
        public void run() {
            // Blocks on this thread until stopRecording clears recording; only then is the
            // finished raw file wrapped into finalWavPath.
            recordAudioLoop();
            copyRawToWav(rawAudioPath, finalWavPath);
        }
    }

    /**
     * 录音任务：开启循环录音
     */
    private void recordAudioLoop() {
        //把录音的数据以二进制方式存到文件
        byte[] data = new byte[bufferSize];
        // Kept in a local because releaseRecorder nulls the field while this loop is still
        // reading; the local lets the loop stop and release the device it started with.
        AudioRecord rec = recorder;
        FileOutputStream os = null;
        try {
            File file = new File(rawAudioPath);
            if (!file.exists()) {
                // mkdirs creates the missing parent folders but also turns the file path itself
                // into an empty directory, which the delete below removes so the stream can create
                // a file there.
                file.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            os = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int read = 0;
        // Each pass reads one buffer; a read returning ERROR_INVALID_OPERATION is skipped, any
        // other result writes the buffer to the raw file.
        while (recording) {
            read = rec.read(data, 0, bufferSize);
            //如果读取音频数据没有出现错误，就将数据写入到文件
            if (AudioRecord.ERROR_INVALID_OPERATION != read) {
                try {
                    if (null != os)
                        os.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stopping and releasing here, on the recording thread after the loop exits, keeps the
        // device alive until the last read finishes.
        rec.stop();
        rec.release();
        if (null != os) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * wav转amr
     *
     * @param wavFileName wav文件路径
     */
    public void convertWavToAmr(String wavFileName) throws IOException
    {
        // AmrInputStream encodes the PCM it reads into AMR frames; the output path swaps the
        // _CHANGE.wav suffix for .amr, so /x/rec_CHANGE.wav becomes /x/rec.amr.
        FileInputStream fistr = new FileInputStream(wavFileName);
        AmrInputStream aistr = new AmrInputStream(fistr);

        LogToast.logError("wav2amr", "wavFileName = " + wavFileName);
        amrPath = wavFileName.replace("_CHANGE.wav", ".amr");
        LogToast.logError("wav2amr", "FINAL_OUT_AMR_FILE_PATH = " + amrPath);
        File file = new File(amrPath);
        file.createNewFile();
        OutputStream fostr = new FileOutputStream(file);

        byte[] buf = new byte[1024];
        // These six bytes form the AMR file magic "#!AMR\n" that must precede the encoded frames.
        fostr.write('#');
        fostr.write('!');
        fostr.write('A');
        fostr.write('M');
        fostr.write('R');
        fostr.write('\n');
        int read;
        while((read = aistr.read(buf)) > 0)
            fostr.write(buf, 0, read);
        fostr.close();
        aistr.close();
    }

    public boolean isProcessing(){
        return processing;
    }

    /**
     * Runs the pitch and tempo change off the main thread; doInBackground casts its Object array
     * back to ChangeParams and handles only the first entry.
     */
    protected class ChangeVoiceTask extends AsyncTask {

        public final class ChangeParams {
            String inputPath;
            String outputPath;
            float tempo;
            float pitchSemitones;
        };

        protected Long processFiles(ChangeParams... params) {
            return processFile(params[0]);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return processFiles((ChangeParams[]) params);
        }

        /**
         * Returns 0 on success and -1 when SoundTouch reports a nonzero result; on success it
         * encodes changedWavPath, the same path startVoiceChange put in outputPath, to AMR, and
         * both branches clear processing.
         */
        public final long processFile(ChangeParams params) {
            long result = 0;
            SoundTouch st = new SoundTouch();
            st.setPitchSemiTones(params.pitchSemitones);
            st.setTempo(params.tempo);
            long duration_count = System.currentTimeMillis();
            Log.i("SoundTouch", "process file " + params.inputPath);
            int nRes = st.processFile(params.inputPath, params.outputPath);

            Log.i("SoundTouch",
                    "process file done, duration = " + (System.currentTimeMillis() - duration_count) * 0.001f);
            if (nRes != 0) {
                processing = false;
                SoundTouch.getErrorString();
                result = -1;
            } else {
                try {
                    LogToast.logError("SoundTouch", "OUT_FILE_PATH = " + changedWavPath);
                    convertWavToAmr(changedWavPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            processing = false;
            return result;
        }
    }

    /**
     * Returns true in every case, including when a change is already running.
     */
    public boolean startVoiceChange(String wavPath, float perPitch, float tempo, float speed) {
        if (processing)
            return processing;
        try {
            processing = true;
            sourcePath = wavPath;
            changedWavPath = sourcePath.replace(".wav", "_CHANGE.wav");
            ChangeVoiceTask task = new ChangeVoiceTask();
            ChangeVoiceTask.ChangeParams params = task.new ChangeParams();
            params.inputPath = sourcePath;
            params.outputPath = changedWavPath;
            // perPitch is taken in hundredths of a semitone: 500 becomes 5.0 semitones, -250
            // becomes -2.5.
            params.pitchSemitones = 0.01f * perPitch;
            params.tempo = tempo;

            task.execute(new ChangeVoiceTask.ChangeParams[]{params});
        } catch (Exception e) {
            processing = false;
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns 1001 when external storage is not mounted, 1002 when already recording, and 1000
     * after starting the device and thread; the recorder is rebuilt only after releaseRecorder has
     * nulled it.
     */
    public int startRecording() {
        if (!VoiceCacheFiles.isSdCardMounted())
            return 1001;
        if (recording)
            return 1002;
        if (recorder == null) {
            initRecorder();
        }
        //开启录音
        recorder.startRecording();
        // Set before the thread starts so recordAudioLoop does not read false and exit at once.
        recording = true;
        new Thread(new RecordingRunnable()).start();
        return 1000;
    }

    public void stopRecording() {
        // Returns without waiting; the raw-to-WAV copy finishes later on the recording thread, so
        // finalWavPath may still be incomplete here.
        releaseRecorder();
    }

    public boolean isRecording(){
        return recording;
    }
}
