/*
 * I/O exception that always needs a message, as it has no no-argument constructor.
 */
package com.fenvilix.core.datatransfer.lib.exceptions;

import java.io.IOException;

public class VersionException extends IOException {

    public VersionException(String message) {
        super(message);
    }
}
