/*
 * One-method callback that passes a boolean status to whoever registered it.
 */
package com.lorrorio.shakeflashlight;

public interface StatusCallback {
	void onStatusChanged(boolean newStatus);
}
