package com.pv.twonkyvideo.managers;

/**
 * What a renderer session plays: the query and source its list came from and the current video.
 */
public final class PlaybackItem {
    public final int queryId;
    public final int sourceId;
    public final String videoId;

    public PlaybackItem(int queryId, int sourceId, String videoId) {
        this.queryId = queryId;
        this.sourceId = sourceId;
        this.videoId = videoId;
    }
}
