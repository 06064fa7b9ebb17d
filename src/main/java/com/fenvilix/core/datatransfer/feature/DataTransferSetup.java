/*
 * Performs one-time, process-wide setup shared by both transfer features: registers services and
 * renders two voice prompts into the audio files named by the static fields.
 */
package com.fenvilix.core.datatransfer.feature;

import android.content.Context;
import android.util.Log;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.registry.ServiceRegistrar;
import com.fenvilix.core.datatransfer.lib.utils.SpeechUtils;

public class DataTransferSetup {

    public static String selectionSound = "makeSelection.wav";
    public static String transferSound = "transferComplete.wav";

    volatile static boolean initialised = false;

    /**
     * Being synchronized, with the flag set before the work, concurrent callers run it once, and a
     * failure during registration or speech rendering is not retried on later calls.
     */
    public synchronized static void initialise(Context context) {
        if(!initialised) {
            Log.d("DataTransfer", "Initialising");
            initialised = true;

            ServiceRegistrar registrar = new ServiceRegistrar();
            registrar.registerServices(context);

            SpeechUtils.sayToFile(context, selectionSound, R.string.ctx__voice_please_select);
            SpeechUtils.sayToFile(context, transferSound, R.string.ctx__voice_transfer_complete);
        }
    }
}
