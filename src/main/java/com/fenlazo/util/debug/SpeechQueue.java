package com.fenlazo.util.debug;

import android.speech.tts.TextToSpeech;

import com.fenlazo.util.android.AppEntry;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class queues strings for the TTS engine, which gets initialized asynchronously.
 */
public class SpeechQueue implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Created lazily by getInstance. Creating it starts the TTS engine.
     */
    private static volatile SpeechQueue instance = null;

    private TextToSpeech tts;

    /**
     * 9999 means initialization has not finished. onInit stores the engine status: 0 is
     * TextToSpeech.SUCCESS and -1 is ERROR.
     */
    private volatile int state = 9999;

    /**
     * The head is the string currently being spoken. It is removed only when that utterance
     * completes.
     */
    private LinkedList<String> queue = new LinkedList<String>();

    /**
     * Prepended when the queue already holds more than three entries.
     */
    public static String prefix = "Ahhh. ";

    public static boolean enabled = false;

    private SpeechQueue() {
        tts = new TextToSpeech(AppEntry.getAppContext(), this);
    }

    /**
     * REASON: Returns the singleton instance (instantiated if necessary) of a SpeechQueue
     * OTHER CLASSES: none
     * ACTIONS: none
     * METHOD PARAMS: none
     *
     * @return SpeechQueue
     */
    private static SpeechQueue getInstance() {
        if (instance == null) {
            synchronized (SpeechQueue.class) {
                if (instance == null) {
                    instance = new SpeechQueue();
                }
            }
        }
        return instance;
    }

    /**
     * REASON: Called when the TTS engine has finished initializing; starts speaking the queue
     * OTHER CLASSES: android.speech.tts.TextToSpeech
     * ACTIONS: none
     * METHOD PARAMS: <status> status: int
     *
     * @param status
     * @see android.speech.tts.TextToSpeech
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // onInit can run before the constructor has assigned tts. This waits up to 10 × 50 ms
            // = 500 ms for it.
            for (int i = 10; tts == null && i > 0; --i) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
            if (tts == null) {
                status = -100;
                queue.clear();
            } else {
                tts.setOnUtteranceCompletedListener(this);
                synchronized (this) {
                    if (queue.size() > 0) {
                        String text = queue.element();
                        HashMap<String, String> params = new HashMap<String, String>(1);
                        params.put("utteranceId", text);
                        // QUEUE_FLUSH suffices because only one string is handed to the engine at
                        // a time. The next one starts from onUtteranceCompleted.
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                    }
                }
            }
        } else {
            Log.e("Error initializing text to speech engine");
            queue.clear();
        }
        state = status;
    }

    /**
     * REASON: Speaks the string only when spoken debugging is enabled
     * OTHER CLASSES: none
     * ACTIONS: none
     * METHOD PARAMS: <speak> speak: String
     *
     * @param speak
     */
    public static void speakIfEnabled(String speak) {
        if (enabled) {
            enqueue(speak);
        }
    }

    /**
     * REASON: This call is how strings get into the queue
     * OTHER CLASSES: none
     * ACTIONS: none
     * METHOD PARAMS: <speak> speak: String
     *
     * @param speak
     */
    public static void enqueue(String speak) {
        SpeechQueue q = getInstance();
        // After an initialization error (-1), strings are dropped.
        if (q.state != TextToSpeech.ERROR) {
            if (q.state == TextToSpeech.SUCCESS) {
                boolean toStart = false;
                boolean addAhh = false;
                synchronized (q) {
                    // An empty queue means nothing is playing, so this call must start speech
                    // itself. Otherwise onUtteranceCompleted picks the string up.
                    if (q.queue.size() == 0) {
                        toStart = true;
                    }
                    if (q.queue.size() > 3) {
                        addAhh = true;
                    }
                    if (addAhh) speak = prefix + speak;
                    q.queue.add(speak);
                }
                if (toStart) {
                    HashMap<String, String> params = new HashMap<String, String>(1);
                    params.put("utteranceId", speak);
                    q.tts.speak(speak, TextToSpeech.QUEUE_FLUSH, params);
                }
            } else {
                synchronized (q) {
                    // Before init completes, the queue holds at most four entries and further
                    // strings are dropped.
                    if (q.queue.size() <= 3) {
                        q.queue.add(speak);
                    }
                }
            }
        }
    }

    /**
     * REASON: Invoked by the Android framework whenever an utterance finishes processing
     * OTHER CLASSES: none
     * ACTIONS: none
     * METHOD PARAMS: <id> id: String
     *
     * @param id
     */
    @Override
    public void onUtteranceCompleted(String id) {
        synchronized (this) {
            if (queue.size() > 0) {
                // Removes the finished head, then starts the next entry if there is one.
                queue.remove();
                if (queue.size() > 0) {
                    String text = queue.element();
                    HashMap<String, String> params = new HashMap<String, String>(1);
                    params.put("utteranceId", text);
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        }
    }

}
