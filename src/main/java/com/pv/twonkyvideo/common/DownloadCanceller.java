/*
 * Cancels a VideoDownloader's task on a thread of its own: it marks the downloader finished and
 * calls cancel(true), which lets the running task's thread be interrupted.
 */
package com.pv.twonkyvideo.common;

final class DownloadCanceller extends Thread {
      final VideoDownloader downloader;

        DownloadCanceller(VideoDownloader downloader) {
            super();
            this.downloader = downloader;
            
        }

        @Override
        public final void run() {
                // If no task was ever started, the thread does nothing.
                if ( downloader.task != null ) {
                    downloader.finished = true;
                    final String text = 
                           "Cancel result: " + 
                                 Boolean.toString(downloader.task.cancel(true));
                }
        }
    }
