package com.fenvilix.framework.services;

import java.io.Serializable;

/** Work posted to CoreService: run on its background thread, carried in an intent extra. */
public interface ITask extends Runnable, Serializable {
}
