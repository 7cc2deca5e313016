/*
 * Holds a renderer session's name, which each MediaItem copies as its server name, along with an
 * item list.
 */
package com.media.renderers;

import java.util.ArrayList;

public class RendererSession2 {

	private static final String TAG = RendererSession2.class.getSimpleName();

	private final ArrayList items;

	String name;

	public RendererSession2(String name) {
		this.items = new ArrayList();
		this.name = name;
	}

}
