/*
 * Runs one queued renderer command against a RendererQueue by switching on the command type. Each
 * branch calls the queue's handler for that operation and reads or writes shared fields on the
 * queue, such as currentItem, state, duration, currentPosition and volume. A failed stop, pause,
 * resume, play or seek is reported through the queue's notifier as event 2001. A failed add
 * reports an ERROR state and event 1006. When the queue has no executor, the command is only
 * logged.
 */
package com.media.renderers;

import android.os.Message;
import android.util.Log;

import java.util.Observer;

final class RendererCommandTask implements Runnable {
	final RendererQueue renderer;
	final RendererCommand2 command;

	public RendererCommandTask(RendererQueue renderer, RendererCommand2 command) {
		this.renderer = renderer;
		this.command = command;
	}

	@Override
	public final void run() {
		String logStr;
		// Without an executor no branch runs, so the command is dropped after the error log.
		if (renderer.executor == null) {
			Log.e(RendererQueue.LOG_TAG, "run, failed to get executor, cmd="
					+ command.getType() + "[" + renderer.queueId + "]");
		} else {
			switch (command.getType()) {
			case CMD_ADD_QUEUE:
				logStr = "CMD_ADD_QUEUE for [" + renderer.queueId + "]";
				if (command.getData() instanceof MediaItem) {
					// currentItem is set before onAddToQueue runs. On failure the ERROR state is
					// sent with its title, and only after that is it reset to null.
					renderer.currentItem = (MediaItem) command.getData();
					if (!renderer.onAddToQueue(renderer.currentItem)) {
						Log.e(RendererQueue.LOG_TAG,
								"Could not add item to queue");
						renderer.state = PlayerState.ERROR;
						renderer.notifier.sendStateEvent(renderer.state,
								renderer.currentItem.getTitle());
						renderer.notifier.sendEvent(1006);
						renderer.currentItem = null;
					}
				} else {
					Log.e(RendererQueue.LOG_TAG,
							"Could not add item to queue - invalid object type!"
									+ "[" + renderer.queueId + "]");
				}
				break;
			case CMD_TRANSFER_QUEUE:
				logStr = "CMD_TRANSFER_QUEUE for [" + renderer.queueId + "]";
				if (command.getData() instanceof EmptyHolder) {
					Log.e(RendererQueue.LOG_TAG, "Could not transfer queue");
				} else {
					Log.e(RendererQueue.LOG_TAG,
							"Could not transfer queue - invalid object type");
				}
				break;
			case CMD_DELETE_QUEUE:
				logStr = "CMD_DELETE_QUEUE for [" + renderer.queueId + "]";
				renderer.onRemoveFromQueue(command.getArg());
				break;
			case CMD_CLEAR_QUEUE:
				logStr = "CMD_CLEAR_QUEUE for [" + renderer.queueId + "]";
				renderer.onClearQueue();
				// Clearing the queue also drops currentItem, so later state events carry an empty
				// title.
				renderer.currentItem = null;
				break;
			case CMD_EXPORT_QUEUE:
				logStr = "CMD_EXPORT_QUEUE for [" + renderer.queueId + "]";
				// The data must be an Observer to reach onTransferQueue, and the target string
				// comes from getArgString.
				if (command.getData() instanceof Observer) {
					renderer.onTransferQueue(command.getArgString(),
							(Observer) command.getData());
				} else {
					Log.e(RendererQueue.LOG_TAG,
							"Could not export queue - invalid object type !");
				}
				break;
			case CMD_STOP:
				logStr = "CMD_STOP for [" + renderer.queueId + "]";
				if (!renderer.onStop2()) {
					renderer.notifier.sendEvent(2001);
				}
				break;
			case CMD_PAUSE:
				logStr = "CMD_PAUSE for [" + renderer.queueId + "]";
				if (!renderer.onPause()) {
					renderer.notifier.sendEvent(2001);
				}
				break;
			case CMD_RESUME:
				logStr = "CMD_RESUME for [" + renderer.queueId + "]";
				if (!renderer.onResume()) {
					renderer.notifier.sendEvent(2001);
				}
				break;
			case CMD_PLAY:
				logStr = "CMD_PLAY for [" + renderer.queueId + "]";
				// Playback is stopped and the queue items reopened before play starts from index
				// 0. The result of onStop2 is ignored here; only a failed onPlayIndex raises event
				// 2001.
				renderer.onStop2();
				renderer.onOpenQueueItems();
				if (!renderer.onPlayIndex(0)) {
					renderer.notifier.sendEvent(2001);
				}
				break;
			case CMD_PLAY_INDEX:
				logStr = "CMD_PLAY_INDEX for [" + renderer.queueId + "]";
				// Unlike CMD_PLAY, this does not stop first. It reopens the items and plays the
				// index given in the argument.
				renderer.onOpenQueueItems();
				if (!renderer.onPlayIndex(command.getArg())) {
					renderer.notifier.sendEvent(2001);
				}
				break;
			case CMD_SEEK:
				logStr = "CMD_SEEK for [" + renderer.queueId + "]";
				// startSeeking runs before every seek, and the arg is passed unchanged to onSeek2.
				renderer.startSeeking();
				if (!renderer.onSeek2(command.getArg())) {
					renderer.notifier.sendEvent(2001);
				}
				break;
			case CMD_GET_PLAYSTATE:
				logStr = "CMD_GET_PLAYSTATE for [" + renderer.queueId + "]";

				// updatePlayState returns the current state. It is sent with the current item's
				// title, or with an empty string when no item is set.
				PlayerState state = renderer.updatePlayState();
				renderer.notifier.sendStateEvent(state,
						renderer.currentItem != null ? renderer.currentItem.getTitle() : "");
				break;
			case CMD_GET_DURATION:
				// Duration and position are read only while a renderer is attached. Otherwise the
				// cached values keep their last values.
				if (renderer.renderer != null) {
					logStr = "CMD_GET_DURATION for [" + renderer.queueId + "]";
					renderer.duration = renderer.renderer.getDuration();
				}
				break;
			case CMD_GET_CURRENT_POSITION:
				if (renderer.renderer != null) {
					renderer.currentPosition = renderer.renderer
							.getCurrentPosition();
					logStr = "CMD_GET_CURRENT_POSITION  for ["
							+ renderer.queueId + "], mCurrentPosition="
							+ renderer.currentPosition;
					// A duration of zero counts as not yet known, so it is fetched along with the
					// position.
					if (renderer.duration == 0)
						renderer.duration = renderer.renderer.getDuration();
				}
				break;
			case CMD_GET_VIDEO_SIZE:
				if (renderer.renderer != null) {
					// Width and height go only into logStr; no field on the queue is updated.
					int videoHeight = renderer.renderer.getVideoHeight();
					int videoWidth = renderer.renderer.getVideoWidth();
					logStr = "CMD_GET_VIDEO_SIZE  for [" + renderer.queueId
							+ "], [" + videoWidth + "," + videoHeight + "]";
				}
				break;
			case CMD_PLAY_QUEUED_ITEM:
				if (renderer.renderer != null) {
					renderer.renderer.play();
				}
				break;
			case CMD_SEND_STATE_EVENT:
				logStr = "CMD_SEND_STATE_EVENT  for [" + renderer.queueId
						+ "], state=" + command.getData();
				// A state event is sent only when the given state differs from the queue's current
				// state. The cast expects the data to be a PlayerState, and renderer.state itself
				// is not changed here.
				if (renderer.state != (PlayerState) command.getData())
					renderer.notifier.sendStateEvent(
							(PlayerState) command.getData(),
							renderer.currentItem != null ? renderer.currentItem.getTitle() : "");
				break;
			case CMD_SET_VOLUME:
				logStr = "CMD_SET_VOLUME for [" + renderer.queueId + "], vol="
						+ command.getArg();
				// The argument goes straight to the renderer as the volume. With no renderer
				// attached, the command does nothing.
				if (renderer.renderer != null)
					renderer.renderer.setVolume(command.getArg());
				break;
			case CMD_GET_VOLUME:
				logStr = "CMD_GET_VOLUME for [" + renderer.queueId + "]";
				if (renderer.renderer != null) {
					renderer.volume = renderer.renderer.getVolume();
					// what=5 carries the volume reply, arg1 holds the level
					Message message = Message.obtain();
					message.what = 5;
					message.arg1 = renderer.volume;
					renderer.notifier.postMessage(message);
				}
				break;

			default:
				break;

			}
		}
	}
}
