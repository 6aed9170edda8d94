package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in of the iFlytek cloud speech evaluator (ISE): records the reading from the microphone, ends
 * it on silence (vad_bos before speech, vad_eos after it, speech_timeout overall; ms), saves it as
 * 16 kHz mono WAV at ise_audio_path and answers an ISE read_sentence XML result for the given text.
 * No cloud here: the score (0..5) is the share of the expected reading time (0.3 s a word) that had
 * voice; a reading with no voice is rejected.
 */
public class SpeechEvaluator {
    private static final int RATE = 16000;
    private static final int FRAME = RATE / 10;
    private final Map<String, String> params = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean stopRequested;

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechEvaluator();
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    /** Returns 0 at once; the listener hears the rest on the main thread. */
    public int startEvaluating(final String text, String unused, final EvaluatorListener listener) {
        final Map<String, String> p = new HashMap<>(params);
        stopRequested = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                evaluate(text, p, listener);
            }
        }).start();
        return 0;
    }

    /** Ends the recording now; what was heard is still scored. */
    public void stopEvaluating() {
        stopRequested = true;
    }

    private void evaluate(String text, Map<String, String> p, final EvaluatorListener listener) {
        try {
            int bos = number(p, "vad_bos", 5000);
            int eos = number(p, "vad_eos", 1800);
            int timeout = number(p, "speech_timeout", -1);
            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, FRAME * 2);
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            short[] frame = new short[FRAME];
            int ms = 0;
            int voiced = 0;
            int silent = 0;
            recorder.startRecording();
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBeginOfSpeech();
                }
            });
            try {
                while (true) {
                    int n = recorder.read(frame, 0, FRAME);
                    if (n <= 0) {
                        break;
                    }
                    int peak = 0;
                    for (int i = 0; i < n; i++) {
                        peak = Math.max(peak, Math.abs(frame[i]));
                        pcm.write(frame[i] & 0xff);
                        pcm.write((frame[i] >> 8) & 0xff);
                    }
                    int step = n * 1000 / RATE;
                    ms += step;
                    if (peak > 1000) {
                        voiced += step;
                        silent = 0;
                    } else {
                        silent += step;
                    }
                    final int volume = peak * 30 / 32768;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The volume runs 0..30 from the frame's peak sample, and data is
                            // always null in this stub, whereas MSC passes the recorded audio
                            // bytes.
                            listener.onVolumeChanged(volume, null);
                        }
                    });
                    if (stopRequested || silent >= (voiced == 0 ? bos : eos) || (timeout > 0 && ms >= timeout)) {
                        break;
                    }
                }
            } finally {
                recorder.stop();
                recorder.release();
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEndOfSpeech();
                }
            });
            if (p.get("ise_audio_path") != null) {
                writeWav(p.get("ise_audio_path"), pcm.toByteArray());
            }
            final EvaluatorResult result = new EvaluatorResult(resultXml(text, voiced));
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result, true);
                }
            });
        } catch (final Exception e) {
            // Any failure, such as a microphone that cannot start or a vad parameter that is not a
            // number, reaches onError only as the wrapped exception, with none of MSC's numeric
            // error codes.
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(e));
                }
            });
        }
    }

    private static int number(Map<String, String> p, String key, int def) {
        return p.containsKey(key) ? Integer.parseInt(p.get(key)) : def;
    }

    private static String resultXml(String text, int voicedMs) {
        String[] words = text.trim().split("[^A-Za-z0-9']+");
        float score = Math.min(1f, voicedMs / (300f * words.length)) * 5;
        String total = String.format(Locale.US, "%.6f", score);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" ?><xml_result><read_sentence lan=\"en\" type=\"study\">"
                + "<rec_paper><read_chapter content=\"" + escape(text) + "\" total_score=\"" + total
                + "\" is_rejected=\"" + (voicedMs == 0) + "\"><sentence content=\"" + escape(text)
                + "\" total_score=\"" + total + "\" index=\"0\">");
        for (String w : words) {
            if (!w.isEmpty()) {
                xml.append("<word content=\"").append(escape(w)).append("\" total_score=\"").append(total).append("\"/>");
            }
        }
        return xml.append("</sentence></read_chapter></rec_paper></read_sentence></xml_result>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void writeWav(String path, byte[] pcm) throws Exception {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
        try {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + pcm.length));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(RATE));
            out.writeInt(Integer.reverseBytes(RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(pcm.length));
            out.write(pcm);
        } finally {
            out.close();
        }
    }
}
