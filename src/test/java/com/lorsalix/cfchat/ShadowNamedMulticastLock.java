/*
 * Gives every WifiManager.MulticastLock under Robolectric the same fixed toString, so logging a
 * lock never touches its missing binder.
 */
package com.lorsalix.cfchat;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** Robolectric's multicast lock has no binder, which its toString needs: ChatActivity logs the lock. */
@Implements(WifiManager.MulticastLock.class)
public class ShadowNamedMulticastLock extends ShadowWifiManager.ShadowMulticastLock {

	@Implementation
	public String toString() { return "MulticastLock"; }

}
