/* Stand-in for Google Play Services ads' AdSize (no registry here serves it). */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
