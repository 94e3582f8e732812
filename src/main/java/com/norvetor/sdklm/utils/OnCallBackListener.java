/*
 * Generic task callback; result is typed Object, so the receiver casts it according to flag.
 */
package com.norvetor.sdklm.utils;

/**
 * Result of a request task: the request type (or task id) and what it produced.
 */
public interface OnCallBackListener {
	void callback(int flag, Object result);
}
