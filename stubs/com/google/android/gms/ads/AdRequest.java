/*
 * Plain stand-in for the ad service's request, handed to the AdView stand-in.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
