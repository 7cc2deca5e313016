/*
 * Defines LuaUtility's intent action strings, each built from this class's canonical name, a dot
 * and a suffix, for example com.pv.luautil.LuaActions.ACTION_UNRAVEL_URL.
 */
package com.pv.luautil;

public class LuaActions {

	private static final String actionPrefix = LuaActions.class.getCanonicalName() + ".";
	
	/**
	 * @hide
	 */
	public static final String ACTION_INIT = actionPrefix + "ACTION_INIT_LUA";
	/**
	 * @hide
	 */
	public static final String ACTION_UNRAVEL = actionPrefix + "ACTION_UNRAVEL_URL";

	/**
	 * @hide
	 */
	public static final String ACTION_GET_VIDEO_INFO = actionPrefix + "ACTION_GET_VIDEO_INFO";

}
