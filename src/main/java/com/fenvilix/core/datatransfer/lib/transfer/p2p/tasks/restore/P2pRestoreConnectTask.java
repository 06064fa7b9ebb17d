/*
 * Connects the restoring device to the sending device and runs the handshake that comes before the
 * transfer. run takes the context, socket and session from the Ioc container and connects to the
 * session's address and port. It then sends the password with this device's info, reads the banner
 * and records its source as the old device, sends a scan-complete message and stores the scan
 * summary it receives. All of these steps share one socket, so the order of sends and receives
 * follows the exchange with the sender. Any failure closes the socket and session and is rethrown
 * wrapped in CtxEventException; success raises Next.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.restore;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.dto.Banner;
import com.fenvilix.core.datatransfer.lib.content.dto.DeviceAndPasswordDto;
import com.fenvilix.core.datatransfer.lib.content.dto.DevicePair;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanCompleteMessage;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.exceptions.InvalidConnectionException;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.SequenceTask;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.wrappers.CtxEventException;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session2.ContentSender;
import com.fenvilix.core.datatransfer.lib.ui.events.Payload;
import com.fenvilix.core.datatransfer.lib.utils.NetworkUtils;

import java.io.IOException;

public class P2pRestoreConnectTask implements SequenceTask {

    private Context context;
    private Banner banner;
    private ContentSender clientSocket;
    private Ioc ioc;
    private Session session;
    private NetworkUtils utils;

    @Override
    public void run() throws Exception {

        try {
            initialise();
            session.setState(Session.State.Start);
            connect();
            sendPasswordAndDeviceInfo();
            waitForBanner();
            // The version check runs after the banner is already stored in the session, so a
            // rejected banner stays recorded there. Its exception reaches the catch below like any
            // other failure.
            banner.validateVersion();
            sendScanCompleteResponse();
            waitForSummary();
            // Next is raised only after the scan summary has been stored, so the following task
            // can rely on it.
            Payload.raiseEvent(context, Payload.Command.Next);

        } catch (Exception e) {
            clientSocket.closeGracefully();
            session.close(context);
            throw new CtxEventException(e);
        }

    }

    public void initialise() throws IOException {
        ioc = Ioc.getInstance();
        context = (Context) ioc.get(TransferContext.class);
        clientSocket = ioc.get(ContentSender.class);
        session = Ioc.getInstance().get(Session.class);
        utils = new NetworkUtils(context);
    }

    private void connect() throws IOException {
        clientSocket.setIpAddress(session.getIpAddress());
        //connect to the provided port
        try {
            clientSocket.connectToPort(session.getPort());
        } catch (IOException e) {
            // Any I/O failure while connecting surfaces as InvalidConnectionException; the
            // original exception is not passed on.
            throw new InvalidConnectionException();
        }
    }

    private void sendPasswordAndDeviceInfo() throws IOException {
        // send the deviceInfo with the password
        DeviceAndPasswordDto dto = new DeviceAndPasswordDto() {{
            setPassword(session.getPassword());
            setDevice(session.getDevicePair().getNewDevice());
        }};

        clientSocket.sendDto(dto);
    }

    private void sendScanCompleteResponse() throws IOException {
        ScanCompleteMessage message = new ScanCompleteMessage();
        clientSocket.sendDto(message);
    }

    protected void waitForBanner() throws IOException {
        String banner = clientSocket.receive();
        // The received string is parsed into a Banner. The session then holds the banner and the
        // device pair with the old device set, for the UI and later tasks.
        this.banner  = new Banner(banner);
        session.setBanner(this.banner);
        DevicePair pair = session.getDevicePair();
        pair.setOldDevice(this.banner.getSource());
        session.setDevicePair(pair);
        // Refresh lets a listening screen redraw now that the session has a banner, for example
        // through BannerUI.setBanner.
        Payload.raiseEvent(context, Payload.Command.Refresh);
    }

    protected void waitForSummary() throws IOException {
        ScanSummary scanSummary = clientSocket.receiveScanSummary();
        session.setScanSummary(scanSummary);
    }

}
