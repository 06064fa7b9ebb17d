/*
 * Started service with no binding that queues sequence tasks onto one background looper, where
 * TransferHandler dispatches them. onCreate registers services and then builds the handler thread,
 * so the handler exists before any start command arrives. Callers use startTask, which packs the
 * task class into an intent; onStartCommand turns each such intent into a handler message.
 */
package com.fenvilix.core.datatransfer.lib.service.transfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.fenvilix.core.datatransfer.lib.registry.ServiceRegistrar;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.SequenceTask;

public class TransferService extends Service {
    private TransferHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the handler is built, so any registration it does is complete before the
        // first task is dispatched.
        ServiceRegistrar registrar = new ServiceRegistrar();
        registrar.registerServices(getApplicationContext());

        // Messages are handled one at a time on this thread, so task dispatch is serial even
        // though the tasks themselves run in parallel.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_DEFAULT);
        thread.start();

        Looper looper = thread.getLooper();
        handler = new TransferHandler(looper, getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // quitSafely finishes messages that are already due and then stops the looper. Tasks
        // already handed to the executor are not stopped by this.
        handler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without the task extra still count as starts but queue nothing.
        if (intent != null && intent.getExtras().containsKey("sequence-task")) {
            Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent.getExtras().get("sequence-task");
            handler.sendMessage(msg);
        }

        // If the process is killed, the service is not recreated to replay these intents.
        return START_NOT_STICKY;
    }

    public static void startTask(Context context, Class<? extends SequenceTask> task) {
        if (context != null) {
            Intent intent = new Intent(context, TransferService.class);
            // Class is Serializable, so it travels as an extra; the handler casts it back and
            // instantiates it.
            intent.putExtra("sequence-task", task);
            context.startService(intent);
        }
    }
}
