/*
 * Wraps PVPCSPlayer.CreatePlayer, logging any RuntimeException and returning null instead, so
 * callers must check for null.
 */
package com.pv.pvpcsplayer;

import android.util.Log;

public class PVPCSPlayerFactory {
	public static PlayerInterface CreatePlayer() {
		PlayerInterface playerInterface = null;
		try {
			playerInterface = PVPCSPlayer.CreatePlayer();
		} catch (RuntimeException error) {
			Log.e("PVPCSPlayerFactory", error.toString());
		}
		return playerInterface;
	}
}
