/*
 * Posted to the service handler; each run hands the queue step to a new minimum-priority
 * NextTransferThread.
 */
package com.pv.twonkyvideo.twonky;

final class QueueRunner implements Runnable
{
   final DownloadService service;

   QueueRunner(DownloadService downloadService)
   {
      this.service = downloadService;
   }

   public final void run() {
      Thread nextTransferThread = new NextTransferThread(this);
      nextTransferThread.setPriority(1);
      nextTransferThread.start();
   }
}
