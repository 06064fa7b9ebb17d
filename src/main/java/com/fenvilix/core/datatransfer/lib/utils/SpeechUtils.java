package com.fenvilix.core.datatransfer.lib.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.fenvilix.common.utils.SoundUtils;
import com.fenvilix.core.datatransfer.feature.DataTransferSetup;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The voice prompts of the transfer: strings are spoken into sound files in the external files
 * folder once, and played from there.
 */
public class SpeechUtils {

    /**
     * One engine serves every request made while it is starting or working; it is shut down once
     * the last file is written.
     */
    private static TextToSpeech tts;
    private static boolean ready;
    private static int outstanding;
    private static final Map<File, String> pending = new LinkedHashMap<File, String>();

    public static synchronized void sayToFile(Context context, String fileName, int stringRes) {
        Context app = context.getApplicationContext();
        pending.put(new File(app.getExternalFilesDir(null), fileName), app.getString(stringRes));

        if (tts == null) {
            tts = new TextToSpeech(app, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    initialised(status);
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    written();
                }

                @Override
                public void onError(String utteranceId) {
                    written();
                }
            });
        } else if (ready) {
            synthesizePending();
        }
    }

    public static void playTransferComplete(Context context) {
        if (new CtxSettingsAdapter(context).isVoiceEnabled()) {
            SoundUtils.playSound(context, new File(context.getExternalFilesDir(null), DataTransferSetup.transferSound));
        }
    }

    private static synchronized void initialised(int status) {
        if (status != TextToSpeech.SUCCESS) {
            pending.clear();
            release();
            return;
        }
        ready = true;
        synthesizePending();
    }

    private static synchronized void synthesizePending() {
        List<Map.Entry<File, String>> work = new ArrayList<Map.Entry<File, String>>(pending.entrySet());
        pending.clear();
        // counted before synthesizing, as the engine may report a file done straight away
        outstanding += work.size();
        TextToSpeech engine = tts;
        for (Map.Entry<File, String> entry : work) {
            if (engine.synthesizeToFile(entry.getValue(), null, entry.getKey(), entry.getKey().getName()) != TextToSpeech.SUCCESS) {
                written();
            }
        }
    }

    private static synchronized void written() {
        outstanding--;
        if (outstanding <= 0 && pending.isEmpty()) release();
    }

    private static void release() {
        if (tts != null) tts.shutdown();
        tts = null;
        ready = false;
        outstanding = 0;
    }
}
