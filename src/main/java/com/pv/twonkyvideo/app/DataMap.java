/*
 * A String-to-Object HashMap under its own name that adds no members.
 */
package com.pv.twonkyvideo.app;

import java.util.HashMap;

final class DataMap extends HashMap<String, Object> {
}
