/*
 * Describes one command for a renderer queue: its type, an integer argument and an optional data
 * object, stamped with the time it was created.
 */
package com.media.renderers;

public final class RendererCommand2 {
	final RendererSession2 session;

	private Boolean completed;
	private final RendererCommand type;
	private final int arg;
	private final String argString;
	private final Object data;
	private final long createdAt;

	RendererCommand2(RendererSession2 session, RendererCommand type, int arg, Object data) {
		this.session = session;
		this.completed = false;
		this.type = type;
		this.arg = arg;
		// argString is always null here, so getArgString returns null for every command built by
		// this constructor.
		this.argString = null;
		this.data = data;
		this.createdAt = System.currentTimeMillis();
	}

	public final RendererCommand getType() {
		return this.type;
	}

	public final int getArg() {
		return arg;
	}

	public final String getArgString() {
		return argString;
	}

	public final Object getData() {
		return data;
	}
}
