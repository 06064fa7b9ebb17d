/*
 * Runs an ICardTask's compute step on a shared background pool and hands its result to the task's
 * refresh step on the UI thread of a given view. start keeps the view only through a weak
 * reference, along with its application context. It then either submits one run (interval 0) or
 * schedules repeated runs with a fixed delay, the first starting at once. A repeating run cancels
 * itself once the view is gone. setTask and start both call stop first, so an instance has at most
 * one scheduled future.
 */
package com.fenvilix.framework.cardbuilder;

import android.content.Context;
import android.os.Process;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CardTaskExecutor {
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * Twice the core count plus one, e.g. 4 cores give 9 threads.
     */
    private static final int maxPoolSize = (processorCount * 2) + 1;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "TaskExecutor #" + threadNumber.getAndIncrement());
        }
    };
    /**
     * One pool shared by every instance; its threads are named TaskExecutor #1, #2 and so on from
     * the counter above.
     */
    static volatile ScheduledExecutorService executor = Executors.newScheduledThreadPool(maxPoolSize, threadFactory);
    private long intervalMillis;
    private Context appContext;
    private WeakReference<View> viewRef;
    private ICardTask task;
    private Future future;

    public CardTaskExecutor(ICardTask task, long intervalInMillis) {
        setTask(task, intervalInMillis);
    }

    public void setTask(ICardTask task, long intervalInMillis) {
        stop();
        this.task = task;
        this.intervalMillis = intervalInMillis;
    }

    public void start(View v) {
        if (v != null && task != null) {
            stop();
            appContext = v.getContext().getApplicationContext();
            viewRef = new WeakReference<>(v);
            // Zero means a single run with no future kept; a negative interval takes the scheduled
            // branch, where scheduleWithFixedDelay rejects a non-positive delay with
            // IllegalArgumentException.
            if (intervalMillis == 0) {
                future = null;
                executor.execute(createTaskRunnable());
            } else {
                Log.d("CardTaskExecutor", "Starting scheduled: " + getTaskSimpleName() + ", " + intervalMillis);
                future = executor.scheduleWithFixedDelay(createTaskRunnable(), 0, intervalMillis, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * The runnable reads task, appContext, viewRef and future when it runs, not when it is
     * created.
     */
    Runnable createTaskRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Set background priority so as not to interrupt the UI
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Compute the task's result on this background thread
                final Object result = task.compute(appContext);
                // Let's see if the view is still alive; if so, refresh it on the UI thread,
                // otherwise stop any scheduled repetition.
                View view = viewRef.get();
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            task.refresh(appContext, view, result);
                        }
                    });
                } else if (future != null) {
                    // Only a scheduled run has a future here; a one-shot run simply ends.
                    future.cancel(true);
                }
            }
        };
    }

    public void stop() {
        if (future != null) {
            if (intervalMillis > 0)
                Log.d("CardTaskExecutor", "Cancelling scheduled: " + getTaskSimpleName() + ", " + intervalMillis);
            future.cancel(true);
            future = null;
        }
    }

    private String getTaskSimpleName() {
        String name = task.getClass().getName();
        // The substring starts at the last dot, so com.example.MyTask yields ".MyTask" with the
        // dot kept.
        return name.substring(name.lastIndexOf("."));
    }

}
