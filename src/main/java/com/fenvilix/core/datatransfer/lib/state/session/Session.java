/*
 * Keeps the state of one transfer session in SessionStorage rather than in fields, so any Session
 * instance built on the same Context sees the same values. Typed values are stored under their
 * class's simple name, while strings and ints use fixed keys. initialise wipes everything and
 * writes defaults, and close uses a stored flag to start the close task once per session.
 */
package com.fenvilix.core.datatransfer.lib.state.session;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.dto.Banner;
import com.fenvilix.core.datatransfer.lib.content.dto.DevicePair;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.progress.ProgressCollection;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferService;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferMode;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;

import java.io.Serializable;

public class Session {

    /**
     * The TransferContext must already be registered in Ioc before a Session is constructed.
     */
    private SessionStorage storage = new SessionStorage((Context) Ioc.getInstance().get(TransferContext.class));
    /**
     * Unlike everything else here, this is held only in memory. setCloseSession must therefore be
     * called on the same instance that later calls close.
     */
    private Class<? extends CloseSessionTask> closeSession;

    public enum State implements Serializable {
        None,
        Start,
        Transferring,
        Reconnecting,
        Complete,
        Error,
        Cancelled
    }

    /**
     * Returns null when nothing is stored, such as after clearAll and before initialise writes
     * None.
     */
    public State getState() {
        return storage.readObject(State.class);
    }

    public void setState(State state) {
        storage.writeObject(state);
    }

    /**
     * Fatal state means that it can't be recovered
     * @return true if session is in fatal state
     */
    public boolean fatal() {

        switch (getState()) {
            case Cancelled:
            case Error:
                return true;
            default:
                return false;
        }
    }

    /**
     * A second setDevicePair replaces the first, because both are stored under the key
     * "DevicePair".
     */
    public DevicePair getDevicePair() {
        return storage.readObject(DevicePair.class);
    }

    public void setDevicePair(DevicePair devicePair) {
        storage.writeObject(devicePair);
    }

    public String getIpAddress() {
        return storage.readString("IP_ADDRESS");
    }

    public void setIpAddress(String ipAddress) {
        storage.writeString("IP_ADDRESS", ipAddress);
    }

    /**
     * Returns -1 both when nothing is stored and after initialise.
     */
    public int getPort() {
        return storage.readInt("PORT");
    }

    public void setPort(int port) {
        storage.writeInt("PORT", port);
    }

    public String getPassword() {
        return storage.readString("PASSWORD");
    }

    public void setPassword(String password) {
        storage.writeString("PASSWORD", password);
    }

    public TransferMode getTransferMode() {
        return storage.readObject(TransferMode.class);
    }

    public void setTransferMode(TransferMode transferMode) {
        storage.writeObject(transferMode);
    }

    public TransferType getTransferType() {
        return storage.readObject(TransferType.class);
    }

    public void setTransferType(TransferType transferType) {
        storage.writeObject(transferType);
    }

    public ScanSummary getScanSummary() {
        return storage.readObject(ScanSummary.class);
    }

    public void setScanSummary(ScanSummary scanSummary) {
        storage.writeObject(scanSummary);
    }

    public Banner getBanner() {
        return storage.readObject(Banner.class);
    }

    public void setBanner(Banner banner) {
        storage.writeObject(banner);
    }

    public ProgressCollection getProgressCollection() {
        return storage.readObject(ProgressCollection.class);
    }

    public void setProgressCollection(ProgressCollection col) {
        storage.writeObject(col);
    }

    public String getRestoreDeviceIdentifier() {
        return storage.readString("RESTORE_DEVICE_IDENTIFIER");
    }

    public void setRestoreDeviceIdentifier(String deviceIdentifier) {
        storage.writeString("RESTORE_DEVICE_IDENTIFIER", deviceIdentifier);
    }

    /**
     * The order matters: clearing after writing the defaults would erase them.
     */
    public synchronized void initialise() {

        // Clear previous
        storage.clearAll();

        // Put initial values
        setState(State.None);
        // Matches the storage default for missing ints, so -1 is read back whether or not
        // initialise ran.
        setPort(-1);
        // Written explicitly as 0. A missing key would also read as not closed, because -1 is not
        // 1.
        setSessionClosed(false);
    }

    public void setCloseSession(Class<? extends CloseSessionTask> closeSession) {
        this.closeSession = closeSession;
    }

    /**
     * The flag is stored as 1 or 0. Any other stored value, including the -1 default, counts as
     * open.
     */
    public boolean getSessionClosed() {
        return storage.readInt("SESSION_CLOSED") == 1;
    }

    public void setSessionClosed(boolean closed) {
        storage.writeInt("SESSION_CLOSED", closed ? 1 : 0);
    }

    public void close(Context ctx) {

        // The flag is set before the task starts, so a second call does nothing until initialise
        // resets it.
        if (!getSessionClosed()) {
            setSessionClosed(true);
            // The close task is passed as a class for TransferService to start. It comes from the
            // last setCloseSession on this instance.
            TransferService.startTask(ctx, closeSession);
        }
    }
}
