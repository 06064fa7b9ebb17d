/*
 * Subclass of InterruptedException, so it travels through methods that declare
 * InterruptedException, such as UploadStrategy.upload.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions;

public class AuthenticationException extends InterruptedException {
	public AuthenticationException() {
		super("AuthenticationException");
	}
	
	public AuthenticationException(String detailMessage) {
		super(detailMessage);
	}
}
