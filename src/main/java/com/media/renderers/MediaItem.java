/*
 * Holds one queued media entry for a renderer session: its URL, title, artwork URL and queue
 * position, plus flags for whether it is active and loaded. Items start active and unloaded, and
 * take their server name from the session when they are built.
 */
package com.media.renderers;

public final class MediaItem {

	final RendererSession2 session;

	private final String title;
	private final String url;
	private boolean active;
	private int position;
	private final String artworkUrl;
	private String serverName;
	private final long createdAt;
	private boolean loaded;

	MediaItem(RendererSession2 session, String url, String title, String artworkUrl,
			int position) {
		this.session = session;
		this.title = title;
		this.url = url;
		this.position = position;
		this.artworkUrl = artworkUrl;
		this.active = true;
		// The session's name is copied into this item here, so renaming the session later does not
		// change this item's serverName.
		this.serverName = session.name;
		this.createdAt = System.currentTimeMillis();
		this.loaded = false;
	}

	public final String getTitle() {
		return title;
	}

	public final String getUrl() {
		return url;
	}

	public final boolean isActive() {
		return active;
	}

	public final int getPosition() {
		return position;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	public final String getArtworkUrl() {
		return artworkUrl;
	}

}
