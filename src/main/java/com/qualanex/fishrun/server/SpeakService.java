package com.qualanex.fishrun.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.qualanex.fishrun.App;
import com.solrebex.toolslibrary.utils.LogUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Speaks pushed texts one after another. The head of pendingTexts is the text being spoken, and
 * onDone removes it before starting the next.
 */
public class SpeakService extends Service {

    private TextToSpeech tts;
    private LinkedList<String> pendingTexts;

    private void speakNext() {
        // A new utterance starts only when the engine is idle. This is why QUEUE_FLUSH never cuts
        // off a running text.
        if (!tts.isSpeaking() && !pendingTexts.isEmpty()) {
            HashMap<String, String> params = new HashMap<>();
            //utteranceId参数用于回调
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utterance");
            String text = pendingTexts.getFirst();
            tts.setPitch(1.5f);//音调
            tts.setSpeechRate(1.5f);//语速
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.e("server", "onDestroy");
        super.onDestroy();
        // Releases the engine. A start command after this creates a fresh instance because tts is
        // set back to null.
        tts.stop();
        tts.shutdown();
        tts = null;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        String text = intent.getStringExtra("text");
        // On the first start the text waits until the engine reports init, which creates
        // pendingTexts if no later text did. If init fails or Chinese is unavailable nothing is
        // spoken.
        if (tts == null) {
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = tts.setLanguage(Locale.CHINA);
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        } else {
                            synchronized (SpeakService.this) {
                                // Texts that came while the engine started wait behind this first one.
                                if (pendingTexts == null) {
                                    pendingTexts = new LinkedList<>();
                                }
                                pendingTexts.addFirst(text);
                                speakNext();
                            }
                        }
                    }
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // Runs on the engine's thread: the list is shared with onStartCommand.
                    synchronized (SpeakService.this) {
                        pendingTexts.pollFirst();//结束一个播出一个
                        LogUtils.e("sdd", Thread.currentThread().getName());
                        speakNext();
                        // Nothing left to speak: the service ends, and the next push starts it again.
                        if (pendingTexts.isEmpty()) {
                            stopSelf();
                        }
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    LogUtils.e("uu", utteranceId);
                    // A text that fails is dropped like one that is done, so the next one is spoken.
                    onDone(utteranceId);
                }
            });
        } else {
            // No list yet means the engine has not reported init: the text waits for onInit. An
            // empty queue means nothing is speaking, so speaking starts now. Otherwise the text is
            // appended and onDone picks it up.
            if (pendingTexts == null) {
                pendingTexts = new LinkedList<>();
                pendingTexts.add(text);
            } else if (pendingTexts.isEmpty()) {
                pendingTexts.add(text);
                speakNext();
            } else {
                pendingTexts.add(text);
            }
        }
        // Required after every startForegroundService call. With START_NOT_STICKY the service is
        // not recreated after being killed, so queued texts are lost.
        startForeground(100, App.Companion.getInstance().createForegroundNotification());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
