/*
 * Blocks until the CalcMD5Task work has finished, then raises Next so the task sequence moves on.
 * It takes the context, socket and session from the Ioc container; in the code shown the socket
 * and session are used only on failure, to close them before the error is rethrown wrapped in
 * CtxEventException.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.restore;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.tasks.CalcMD5Task;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.ISequenceWakeLockTask;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.wrappers.CtxEventException;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session2.ContentSender;
import com.fenvilix.core.datatransfer.lib.ui.events.Payload;

import java.io.IOException;

public class P2pScanCompleteTask implements ISequenceWakeLockTask {

    protected Ioc ioc;
    protected Context context;
    protected ContentSender clientSocket;
    protected Session session;

    @Override
    public void run() throws Exception {

        try {
            initialise();
            md5sCompleted();
            Payload.raiseEvent(context, Payload.Command.Next);

        } catch (Exception e) {
            clientSocket.closeGracefully();
            session.close(context);
            throw new CtxEventException(e);
        }
    }

    protected void md5sCompleted() {
        // A static call that blocks this task's thread until the MD5 work reports completion.
        CalcMD5Task.waitForCompletion();
    }

    private void initialise() throws IOException {
        ioc = Ioc.getInstance();
        context = (Context) ioc.get(TransferContext.class);
        clientSocket = ioc.get(ContentSender.class);
        session = Ioc.getInstance().get(Session.class);
    }
}
