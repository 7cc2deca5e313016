package com.pv.stubs.lua;

import com.pv.lua.tm_lua_j;
import com.pv.luatypes.tm_lua_string_class_j;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the native Lua URL resolver (libtwonky-lua-jni): a script engine that holds no
 * unravel scripts. It loads the script file it is pointed at, no script matches any URL (so
 * LuaUtility follows the URL's redirects itself), and parsing without a script fails with the
 * reason as the last error.
 */
@Implements(value = tm_lua_j.class, isInAndroidSdk = false)
public class ShadowLua {
	private static String script;
	private static String lastError = "";

	@Implementation
	protected static int tm_lua_set_script_file_path_jni(String path) {
		if (path == null || !new File(path).isFile()) {
			lastError = "cannot open " + path;
			return 1;
		}
		script = path;
		return 0;
	}

	@Implementation
	protected static int tm_lua_resolve_unravel_script_jni(String url, tm_lua_string_class_j name) {
		name.Value = "";
		return 0;
	}

	@Implementation
	protected static int tm_lua_parse_video_url_jni(String url, int format, tm_lua_string_class_j out) {
		lastError = "no unravel function for " + url + (script == null ? "" : " in " + new File(script).getName());
		return 1;
	}

	@Implementation
	protected static int tm_lua_get_last_error_jni(tm_lua_string_class_j error) {
		error.Value = lastError;
		return 0;
	}
}
