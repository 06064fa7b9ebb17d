/*
 * Runs the content transfer over the socket opened by the connect task and retries after dropped
 * connections. run builds a ProgressCollection from the session's scan summary and then loops: it
 * sends the summary, transfers the counted items, sends the completion message, plays the
 * completion sound, marks the session Complete and raises Next. A ConnectionException inside the
 * loop goes to reconnect, which folds the socket's progress into the collection, marks the session
 * Reconnecting and connects again before the loop resends the summary. Any other failure marks
 * Error unless the session is already Cancelled, records the error, and is rethrown wrapped. The
 * finally block closes the socket and session in every outcome.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.restore;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.dto.TransferCompleteMessage;
import com.fenvilix.core.datatransfer.lib.exceptions.ConnectionException;
import com.fenvilix.core.datatransfer.lib.exceptions.ReconnectionException;
import com.fenvilix.core.datatransfer.lib.progress.ProgressCollection;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.ISequenceWakeLockTask;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.wrappers.CtxEventException;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session2.ContentSender;
import com.fenvilix.core.datatransfer.lib.ui.events.Payload;
import com.fenvilix.core.datatransfer.lib.utils.SpeechUtils;
import com.fenvilix.core.datatransfer.lib.utils.TransferUtils;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.io.IOException;
import java.io.InterruptedIOException;

public class P2pRestoreTask implements ISequenceWakeLockTask {

    static final String TAG = "WifiRestoreTask";
    protected Ioc ioc;
    protected Context context;
    protected ContentSender clientSocket;
    protected Session session;
    protected ContentCollection collection;
    ProgressCollection progress;

    @Override
    public void run() throws Exception {

        try {

            initialise();
            // progress is created once, before the loop, so the same collection receives progress
            // from every attempt across reconnects.
            progress = ProgressCollection.create(session.getScanSummary());

            // If the thread is interrupted the loop stops without reaching Complete, and the
            // finally block still closes everything.
            while (!Thread.currentThread().isInterrupted()) {
                session.setState(Session.State.Transferring);
                Payload.raiseEvent(context, Payload.Command.Refresh);

                try {
                    // Every attempt, including the ones after a reconnect, begins by resending the
                    // scan summary.
                    sendScanSummary();
                    loopThroughFiles();
                    sendComplete();
                    finish();
                    session.setState(Session.State.Complete);
                    transferComplete();
                    Payload.raiseEvent(context, Payload.Command.Next);
                    // Without this break the loop would run the whole transfer again.
                    break;
                } catch (ConnectionException e) {
                    Log.e("P2pRestoreTask", e.toString());
                    // reconnect throws InterruptedIOException when the session is fatal, or
                    // ReconnectionException when connecting fails. Neither is a
                    // ConnectionException handled here, so both leave the loop for the outer
                    // catch.
                    reconnect();
                }
            }

        } catch (Exception e) {
            // A Cancelled state is kept, so cancelling is not overwritten by Error.
            if (session.getState() != Session.State.Cancelled) {
                session.setState(Session.State.Error);
            }

            progress.setLastError(e);

            // Progress is consolidated and published on failure as well as on success, so the
            // session always receives the final collection.
            transferComplete();

            throw new CtxEventException(e);
        } finally {
            clientSocket.closeGracefully();
            session.close(context);
        }
    }



    private void transferComplete() {
        // Merges the socket's current progress into the collection and stores the collection on
        // the session before signalling completion.
        progress.consolidate(clientSocket.getProgress(), false);
        session.setProgressCollection(progress);

        new TransferUtils().transferComplete(context);
    }

    private void loopThroughFiles() throws IOException {

        // The number of items to transfer is the total file count from the scan summary sent just
        // before.
        int size = session.getScanSummary().getTotalNumFiles();
        clientSocket.transferItems(size);
    }

    private void initialise() throws IOException {
        ioc = Ioc.getInstance();
        context = (Context) ioc.get(TransferContext.class);
        clientSocket = ioc.get(ContentSender.class);
        session = Ioc.getInstance().get(Session.class);
        collection = ioc.get(ContentCollection.class);
    }

    protected void sendScanSummary() throws IOException {
        ScanSummary summary = session.getScanSummary();
        clientSocket.sendDto(summary);
    }

    protected void sendComplete() throws IOException {
        TransferCompleteMessage message = new TransferCompleteMessage();
        clientSocket.sendString(message.serialize());
    }

    private void finish() {
        SpeechUtils.playTransferComplete(context);
    }

    private void reconnect() throws IOException {
        if (session.fatal()) {
            throw new InterruptedIOException();
        }
        Log.d(TAG, "Reconnect");

        AnalyticsTracker.sendAnalyticsEvent(context, AnalyticsTracker.EventAction.TRANSFER_ATTEMPT_RECONNECT, "New device attempting reconnect");

        // Progress from the dropped connection is folded in before the socket reconnects.
        progress.consolidate(clientSocket.getProgress(), true);
        session.setState(Session.State.Reconnecting);
        Payload.raiseEvent(context, Payload.Command.Refresh);
        // The timeout is 5 * 60 * 1000, that is 300000.
        clientSocket.setTimeout(5 * 60 * 1000);

        try {
            // The address and port are the same session values the connect task used.
            clientSocket.connect(session.getIpAddress(), session.getPort());
        } catch (ConnectionException e) {
            throw new ReconnectionException(e.getMessage());
        }
    }
}
