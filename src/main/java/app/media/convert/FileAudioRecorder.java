/*
 * Runs speech recognition over an audio file. convertFile starts a background ConvertTask that
 * keeps the input when it is already 16000 Hz mono; otherwise it converts the file with
 * VideoEditor and wraps the result in a WAV header. When the task finishes, startDecoding picks a
 * decoder whose start, writeData and stop callbacks create, feed and stop the recognizer.
 * durationMs is shared across these steps: it is filled while checking or converting, must be
 * non-zero for decoding, and sizes the online recognizer.
 */
package app.media.convert;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.util.AppUtils;

import com.lansosdk.videoeditor.VideoEditor;

import app.data.sign.RecognizerManager;
import app.data.sign.RecognizerResultListener;
import app.media.convert.decode.AudioDecoder;
import app.media.convert.decode.CompressedDecoder;
import app.media.convert.decode.WavDecoder;
import app.media.convert.encode.WavEncoder;
import app.speech.online.Recognizer;
import app.speech.online.SpeechRecorder;
import app.speech.vosk.VoskSyncRecognizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles audio file conversion, decoding, and speech recognition
 */
public class FileAudioRecorder implements AudioDecoder.DecodeListener {
    
    /**
     * Async task for converting audio files to 16 kHz WAV format
     */
    public class ConvertTask extends AsyncTask<String, Object, String> {
        /**
         * Kept so cancelConvert can cancel a conversion in progress.
         */
        public VideoEditor editor;

        @Override
        public String doInBackground(final String[] paths) {
            String resultPath = null;
            
            // isTargetFormat also reads durationMs from the track, so the lookup below runs only
            // when that gave nothing.
            if (isTargetFormat(paths[0])) {
                // Get duration if not set
                if (durationMs == 0) {
                    durationMs = AppUtils.getAudioDuration(paths[0]);
                }
                resultPath = paths[0];
            } else {
                // Convert to WAV 16kHz format
                if (durationMs == 0) {
                    durationMs = AppUtils.getAudioDuration(paths[0]);
                }
                editor = new VideoEditor();
                // Writes into the temporary .pcm path passed as paths[1]. A null result leaves
                // resultPath null, and onPostExecute then falls back to the original file.
                resultPath = editor.executeToWAV16000(paths[0], paths[1]);
                
                if (resultPath != null) {
                    try {
                        File sourceFile = new File(resultPath);
                        File wavFile = AppUtils.getTempFile(".wav");
                        if (wavFile != null) {
                            FileInputStream fis = new FileInputStream(sourceFile);
                            FileOutputStream fos = new FileOutputStream(wavFile);
                            
                            // Add WAV header
                            byte[] header = WavEncoder.wavHeader(sourceFile.length(), 16000, 1, 32000);
                            // The header is built from the raw file's length with 16000 Hz and one
                            // channel; 32000 equals 16000 samples × 2 bytes each.
                            fos.write(header);
                            
                            // Copy audio data
                            int bytesRead;
                            byte[] buffer = new byte[1024];
                            while ((bytesRead = fis.read(buffer)) != -1) {
                                fos.write(buffer, 0, bytesRead);
                            }
                            
                            fis.close();
                            fos.close();
                            // The raw output is deleted once its data is in the temporary WAV
                            // file, which decoding then reads.
                            resultPath = wavFile.getAbsolutePath();
                            AppUtils.deleteRecursively(sourceFile);
                        } else {
                            // Without a temporary file, or on a copy error, the result is null, so
                            // the original input is decoded instead.
                            resultPath = null;
                        }
                    } catch (IOException e) {
                        resultPath = null;
                    }
                }
            }
            return resultPath;
        }

        @Override
        public void onPostExecute(final String result) {
            converterTask = null;
            // A cancelled task starts no decoding.
            if (!isCancelled()) {
                if (TextUtils.isEmpty(result)) {
                    startDecoding(pendingPath);
                } else {
                    startDecoding(result);
                }
            }
        }
    }

    public AudioDecoder decoder;
    public Recognizer recognizer;
    public ConvertTask converterTask;
    public String pendingPath;
    public long durationMs;
    public String inputPath;
    public String outputPath;
    public RecognizerResultListener listener;
    public boolean converting;
    public boolean stopped;

    public FileAudioRecorder(final String input, final String output, final RecognizerResultListener listener) {
        this.inputPath = input;
        this.outputPath = output;
        this.listener = listener;
        this.converting = false;
        this.stopped = false;
    }

    @Override
    public void start(final int sampleRate, final int channels) {
        // Set before the recognizer exists, so convertFile refuses a second run.
        converting = true;
        
        // Initialize recognizer based on type
        if (RecognizerManager.getInstance().recognizerType == 1) {
            SpeechRecorder speechRecorder = new SpeechRecorder(durationMs);
            recognizer = speechRecorder;
            speechRecorder.progressListener = progress -> cancelConvert();
        } else {
            recognizer = new VoskSyncRecognizer();
        }
        
        // Session info and listener are set before start, so the recognizer has both when it
        // begins.
        recognizer.setSessionInfo(inputPath, outputPath, sampleRate, channels);
        recognizer.setListener(listener);
        recognizer.start();
    }

    public void cancelConvert() {
        // Cancel conversion task
        if (converterTask != null) {
            if (converterTask.editor != null) {
                converterTask.editor.cancel();
            }
            // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute.
            converterTask.cancel(true);
            converterTask = null;
        }
        
        // Stop decoder
        if (decoder != null) {
            decoder.stop();
        }
    }

    public boolean startDecoding(final String path) {
        // Zero means neither the track lookup nor getAudioDuration gave a duration, and in that
        // case no decoding starts.
        if (durationMs == 0) {
            return false;
        }
        
        // Create appropriate decoder based on file type
        decoder = path.toLowerCase().endsWith(".wav") ? new WavDecoder() : new CompressedDecoder();
        decoder.listener = this;
        return decoder.decode(path);
    }

    @Override
    public void stop() {
        // Marks the recorder so that later convertFile calls return false.
        stopped = true;
        converting = false;
        // Throws if called before start has created the recognizer.
        recognizer.stop();
    }

    public void setPaths(final String input, final String output) {
        inputPath = input;
        outputPath = output;
    }

    @Override
    public void writeData(final byte[] data, int length) {
        // Relies on start having created the recognizer before the decoder delivers data.
        recognizer.feedBytes(data, length);
    }

    /**
     * Checks if audio file is in target format (16kHz, mono)
     */
    public final boolean isTargetFormat(final String filePath) {
        boolean isTargetFormat = false;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            int trackCount = extractor.getTrackCount();
            // Stays -1 when no audio track exists, so such files are never taken as the target
            // format.
            int sampleRate = -1;
            int channelCount = 0;
            
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio")) {
                    extractor.selectTrack(i);
                    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    // KEY_DURATION is in microseconds; dividing by 1000 gives milliseconds.
                    durationMs = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                    break;
                }
            }
            
            extractor.release();
            isTargetFormat = (sampleRate == 16000 && channelCount == 1);
        } catch (Exception ignored) {
            extractor.release();
        }
        return isTargetFormat;
    }

    /**
     * Converts audio file to 16 kHz WAV for processing
     */
    public boolean convertFile(final String path) {
        // Refuses empty paths, a run already in progress, or a stopped recorder.
        if (TextUtils.isEmpty(path) || converting || stopped) {
            return false;
        }
        
        File pcmFile = AppUtils.getTempFile(".pcm");
        // Without a temporary file, the input is decoded as is and conversion is skipped.
        if (pcmFile == null) {
            return startDecoding(path);
        }
        
        // Kept as the fallback that onPostExecute decodes when conversion yields nothing.
        pendingPath = path;
        converterTask = new ConvertTask();
        // Runs on the thread pool rather than the serial default AsyncTask executor.
        converterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, pcmFile.getAbsolutePath());
        return true;
    }
}
