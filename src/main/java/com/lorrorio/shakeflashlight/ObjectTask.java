package com.lorrorio.shakeflashlight;

/**
 * When something needs to be done on a new thread, and we need to pass 
 * in some objects, this class will help with that.
 * 
 *
 */
public abstract class ObjectTask implements Runnable {
	/**
	 * Set by the constructor, but public, so it can be replaced before run.
	 */
	public Object payload;
	public ObjectTask(Object _payload) {
		payload = _payload;
	}
}
