/*
 * Registers, in the Ioc container, the CloudTransport implementation for a given transfer type.
 */
package com.fenvilix.core.datatransfer.lib.transfer.cloud.transport;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;

public class TransportFactory {

    /**
     * Adds the selected implementation of CloudTransport to Ioc
     */
    public static void selectImplementation(TransferType type) {
        // Clears any earlier registration under the interface's class name, so switching types
        // doesn't keep the old mapping.
        Ioc.getInstance().remove(CloudTransport.class.getName());
        // Aws and GoogleDrive both map to the same cloudapi CloudTransport class. Any other type
        // adds no mapping after the remove.
        switch (type) {
            case Aws:
                Ioc.getInstance().add(CloudTransport.class, com.fenvilix.core.datatransfer.lib.cloudapi.transport.CloudTransport.class);
                break;
            case GoogleDrive:
                Ioc.getInstance().add(CloudTransport.class, com.fenvilix.core.datatransfer.lib.cloudapi.transport.CloudTransport.class);
                break;
        }
    }
}
