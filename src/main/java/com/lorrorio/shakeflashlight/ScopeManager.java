package com.lorrorio.shakeflashlight;

/**
 * Scope manager provides a static
 * method to read the current broadcast
 * scope of the flashlight's GUI.
 * 
 */
public class ScopeManager {
	
	/**
	 * Currently selected scope.
	 */
	public static Scope currentScope = Scope.UNIVERSAL;
	
	/**
	 * Get the current scope.
	 * @return
	 */
	public static Scope getScope() {
		// Static and unsynchronized. It starts as UNIVERSAL, and ServiceStarter switches it to
		// LOCAL.
		return currentScope;
	}

}
