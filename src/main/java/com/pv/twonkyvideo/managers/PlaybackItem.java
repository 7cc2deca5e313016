package com.pv.twonkyvideo.managers;

/**
 * Where a playback session's list comes from: the query that built it, its source and the item in
 * play. The source id also tells the playlist loader which kind of query it was.
 */
public final class PlaybackItem
{
	public final int queryId;
	public final int sourceId;
	public final String videoId;
	public int queryType;
	public String queryString;

	public PlaybackItem(int queryId, int sourceId, String videoId)
	{
		this.queryId = queryId;
		this.sourceId = sourceId;
		this.videoId = videoId;
		this.queryType = sourceId;
	}
}
