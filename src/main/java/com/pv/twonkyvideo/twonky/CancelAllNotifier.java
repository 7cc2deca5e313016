/*
 * On cancellation, marks the upload task changed and then notifies its observers with a
 * cancel-all-complete notice carrying the task's service3 value.
 */
package com.pv.twonkyvideo.twonky;

final class CancelAllNotifier implements CancelCallback
{

    final UploadTask task;

    CancelAllNotifier(UploadTask uploadtask)
    {
        task = uploadtask;
    }

    @Override
    public final void onCancelled()
    {
        task.setChanged();
        task.notifyObservers(new TransferNotice(task.service3, TransferState.TRANSFER_CANCEL_ALL_COMPLETE));
    }
}
