/*
 * Also an InterruptedException, so a catch of InterruptedException catches it too; catch it first
 * to handle it apart.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions;

public class StorageFullException extends InterruptedException {
	public StorageFullException() {
		super("StorageFullException");
	}
	
	public StorageFullException(String detailMessage) {
		super(detailMessage);
	}
}
