/*
 * Answers two network questions with no shared state. It checks whether the active network is
 * connected, through the application context's connectivity service, and finds the device's IPv4
 * address by walking each interface's addresses.
 */
package solnevio.com.voice.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import solnevio.com.voice.view.BlaBlaApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network state of the device, read through the application context.
 */
public class ConnectionDetector {

	public static boolean checkNetworkAvailability() {
		ConnectivityManager connectivityManager = (ConnectivityManager) BlaBlaApplication.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network gives false, and so does a network that is present but only
		// connecting or suspended.
		return activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * The first IPv4 address that is not a loopback one, or null.
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// Four raw bytes means IPv4, since IPv6 addresses have sixteen. A device with
					// only IPv6 or loopback addresses therefore gets null.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4)
						return address.getHostAddress();
				}
			}
		} catch (SocketException e) {
			return null;
		}
		return null;
	}
}
