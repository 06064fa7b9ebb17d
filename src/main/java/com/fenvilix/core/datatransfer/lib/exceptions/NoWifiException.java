/*
 * I/O exception with no message, told apart from others only by its type.
 */
package com.fenvilix.core.datatransfer.lib.exceptions;

import java.io.IOException;

public class NoWifiException extends IOException {
}
