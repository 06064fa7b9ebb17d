/*
 * Runs intents one at a time on a given Looper through a MessageConsumer and limits how many may
 * wait. WorkerHandler keeps its own pending count against the host's getMaxQueued limit. It also
 * raises the host's shared AtomicInteger, which may span several workers, and calls onAllDone when
 * that count falls below 1. stop() only interrupts the looper thread, so consumers must check the
 * interrupt flag to end early.
 */
package com.fenvilix.core.datatransfer.lib.transfer.cloud.sync;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class SyncWorker {

    public interface MessageConsumer {
        public void process( Intent intent );
    }

    public interface WorkerHost {
        public void onAllDone( );

        public String getTag( );

        public int getMaxQueued( );

        public AtomicInteger getActiveCount( );
    }

    private class WorkerHandler extends Handler {
        /**
         * Messages accepted by this handler and not yet finished, guarded by synchronized(this).
         */
        private int pendingCount;

        private final MessageConsumer consumer;
        private final WorkerHost host;

        WorkerHandler( Looper looper, WorkerHost host, MessageConsumer consumer ) {
            super( looper );
            this.consumer = consumer;
            this.host = host;
        }

        @Override
        public void handleMessage( Message msg ) {
            Log.d( host.getTag( ), "Start - " + Thread.currentThread( ).getName( ) );
            // Consumer exceptions are caught and logged, so the counters below still fall after a
            // failed message.
            try {
                consumer.process( (Intent) msg.obj );
            } catch( Exception e ) {
                Log.e( host.getTag( ), Thread.currentThread( ).getName( ) + " " + e.getMessage( ) );
            }
            Log.d( host.getTag( ), "End - " + Thread.currentThread( ).getName( ) );

            synchronized( this ) {
                pendingCount --;
            }

            if( host.getActiveCount( ).decrementAndGet( ) < 1 ) {
                Log.d( host.getTag( ), "Stop" );
                host.onAllDone( );
            }
        }

        public boolean enqueueMessage( Message msg ) {
            synchronized( this ) {
                // A limit of 0 or less means no bound. With a limit of 2 and 2 pending, the
                // message is refused and false is returned.
                if( host.getMaxQueued( ) <= 0 || pendingCount < host.getMaxQueued( ) ) {
                    // Counters rise before sending, matching the decrements in handleMessage,
                    // and fall back if the Looper does not accept the message.
                    pendingCount ++;
                    host.getActiveCount( ).incrementAndGet( );
                    if( sendMessage( msg ) ) {
                        return true;
                    }
                    pendingCount --;
                    host.getActiveCount( ).decrementAndGet( );
                }
            }

            return false;
        }
    }

    private final WorkerHandler handler;
    private final Looper looper;

    public SyncWorker( Looper looper, WorkerHost host, MessageConsumer consumer ) {
        this.handler = new WorkerHandler( looper, host, consumer );
        this.looper = looper;
    }

    /**
     * The iteration number travels in Message.what, and WorkerHandler does not read it.
     */
    public boolean enqueue( Intent intent, int iteration ) {
        Message message = handler.obtainMessage( );
        message.obj = intent;
        message.what = iteration;

        return handler.enqueueMessage( message );
    }

    public void stop( ) {
        looper.getThread( ).interrupt( );
    }
}
