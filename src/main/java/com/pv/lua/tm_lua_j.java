/*
 * Declares the JNI entry points of the Lua unravelling library and maps application format codes
 * to VideoFormat ordinals for them. The native methods take Java strings and write string results
 * into a tm_lua_string_class_j holder. Callers treat a nonzero return as failure and then fetch
 * the message with tm_lua_get_last_error_jni. LuaUtility loads the library and sets a script path
 * before it resolves or parses.
 */
package com.pv.lua;

import com.pv.luatypes.tm_lua_string_class_j;

import java.util.HashMap;

public class tm_lua_j {

    private static HashMap formatCache = new HashMap();

    // Maps an application video format code to the VideoFormat ordinal used by the native layer.
    public static int mapFormat(int fmt) {
        
        // For example, code 33 returns 5, the eMP4_720P ordinal, while an unlisted code such as 19
        // returns 0, just as code 0 does.
        switch (fmt) {
            case 0:
                return VideoFormat.eDEFAULT_FORMAT.ordinal();
            case 16:
                return VideoFormat.eFLV_240P.ordinal();
            case 17:
                return VideoFormat.eFLV_360P.ordinal();
            case 18:
                return VideoFormat.eFLV_480P.ordinal();
            case 32:
                return VideoFormat.eMP4_360P.ordinal();
            case 33:
                return VideoFormat.eMP4_720P.ordinal();
            case 34:
                return VideoFormat.eMP4_1080P.ordinal();
            case 35:
                return VideoFormat.eMP4_3072P.ordinal();
            case 48:
                return VideoFormat.eWEBM_480P.ordinal();
            case 49:
                return VideoFormat.eWEBM_720P.ordinal();
            case 64:
                return VideoFormat.eTGP_144P.ordinal();
            case 256:
                return VideoFormat.eBEST_FORMAT.ordinal();
            default:
                return VideoFormat.eDEFAULT_FORMAT.ordinal();
        }
    }

    public static native int tm_lua_set_script_file_path_jni(String scriptFilePath);

    public static native int tm_lua_parse_video_url_jni(String videoUrl, int videoFormat, tm_lua_string_class_j outParams);

    public static native int tm_lua_resolve_unravel_script_jni(String videoUrl, tm_lua_string_class_j scriptName);

    public static native int tm_lua_get_last_error_jni(tm_lua_string_class_j error);
}
