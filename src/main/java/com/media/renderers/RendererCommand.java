/*
 * Commands that a RendererQueue wraps in RendererCommand2 and runs through RendererCommandTask on
 * its executor; CMD_GET_CURRENT_POSITION is sent with a value of 0 or 1.
 */
package com.media.renderers;

public enum RendererCommand {
    CMD_ADD_QUEUE,
    CMD_DELETE_QUEUE,
    CMD_CLEAR_QUEUE,
    CMD_EXPORT_QUEUE,
    CMD_CLOSE,
    CMD_STOP,
    CMD_PAUSE,
    CMD_RESUME,
    CMD_PLAY,
    CMD_PLAY_INDEX,
    CMD_PLAY_BOOKMARK,
    CMD_GET_TRACKINFO,
    CMD_GET_PLAYSTATE,
    CMD_SEEK,
    CMD_TRANSFER_QUEUE,
    CMD_GET_DURATION,
    CMD_GET_CURRENT_POSITION,
    CMD_GET_VIDEO_SIZE,
    CMD_SEND_STATE_EVENT,
    CMD_PLAY_QUEUED_ITEM,
    CMD_SET_VOLUME,
    CMD_GET_VOLUME
}
