/*
 * Implements the download and upload listener interfaces using one temporary file. Download
 * callbacks write each chunk to it, and a zero-length chunk closes it. Upload callbacks read it
 * back one buffer at a time. Each stream opens lazily on the first callback and is reset to null
 * when it finishes or fails, so the next transfer opens it again. Observers receive completion and
 * errors as TransferEvent objects.
 */
package com.media.renderers;

import android.util.Log;

import com.pv.nmc.tm_nmc_downloadListenerInterface;
import com.pv.nmc.tm_nmc_uploadListenerInterface;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;

/**
 * Represents getting data from the server and putting data onto the server.
 *
 */
public final class TransferQueue extends Observable implements tm_nmc_downloadListenerInterface, tm_nmc_uploadListenerInterface {

    public boolean active = false;
    private String extension = ".wpl";
    /**
     * Downloads write this path and uploads read it; each new download stream opens with append
     * false, which truncates the file.
     */
    private String tempPath = "/sdcard/temp" + extension;
    private FileOutputStream outputStream = null;
    private FileInputStream inputStream = null;
    /**
     * Only feeds the end-of-download log and is never reset, so it adds up across downloads.
     */
    private int totalBytes = 0;

    /**
     * Notifies observers of an error
     *
     * @param msg Represents an error message
     */
    private void notifyError(String msg) {
        setChanged();
        notifyObservers(new TransferEvent(true, msg, null));
    }

    /**
     * Notifies observers when a file transfer is complete
     *
     * @param filePath Represents file path of the transferred file
     */
    private void notifyFileComplete(String filePath) {
        setChanged();
        notifyObservers(new TransferEvent(false, "", filePath));
    }

    /**
     * Download callback
     * 
     * @param data Downloaded data
     */
    @Override
    public final boolean downloadCallback(byte[] data) {
        // A non-empty chunk is written and true is returned to keep receiving. A zero-length chunk
        // ends the download and always yields false.
        if (data.length > 0) {
            totalBytes += data.length;
            try {
                if (outputStream == null) {
                    outputStream = new FileOutputStream(tempPath, false);
                    Log.i("TransferQueue", "Created output file: " + tempPath);
                }
                outputStream.write(data);
                Log.i("TransferQueue", "download [" + this + "]: " + data.length);
                return true;
            } catch (IOException ex) {
                Log.e("TransferQueue", "Error writing to file: " + tempPath);
                ex.printStackTrace();
                closeAfterError(outputStream);
                // Clearing the field makes the next chunk reopen the file from empty instead of
                // writing to a failed stream.
                outputStream = null;
                notifyError("Error writing to file " + tempPath);
                return false;
            }
        } else {
            Log.i("TransferQueue", "download [" + this + "] total: " + totalBytes);
            // A zero-length first chunk means no file was ever opened, so this is reported as an
            // error rather than as completion.
            if (outputStream == null) {
                Log.e("TransferQueue", "File does not exist. Is queue empty?");
                notifyError("Error writing file " + tempPath);
                return false;
            }
            try {
                outputStream.close();
                outputStream = null;
                notifyFileComplete(tempPath);
            } catch (IOException ex) {
                Log.e("TransferQueue", "Error closing file");
                // The stream is dropped even if close failed, so a later download opens a new one.
                outputStream = null;
                notifyError("Error closing file " + tempPath);
            }
            // False follows the final empty chunk whether or not closing succeeded.
            return false;
        }
    }

    /**
     * Upload callback
     * 
     * @param data Buffer to fill with the data to be uploaded
     */
    @Override
    public final int uploadCallback(byte[] data) {
        int bytesRead = 0;
        try {
            if (inputStream == null) {
                inputStream = new FileInputStream(tempPath);
                Log.i("TransferQueue", "Opened input file: " + tempPath);
            }
            bytesRead = inputStream.read(data);
            Log.i("TransferQueue", "upload [" + this + "]: " + bytesRead);
            // At end of file read returns -1 (or 0 for an empty buffer); the file is closed,
            // completion is reported, and 0 is returned instead of -1.
            if (bytesRead <= 0) {
                inputStream.close();
                inputStream = null;
                notifyFileComplete(tempPath);
                bytesRead = 0;
            }
        } catch (IOException ex) {
            Log.e("TransferQueue", "Error reading file: " + tempPath);
            ex.printStackTrace();
            notifyError("Error reading playlist file: " + tempPath);
            // Error is notified before closing, so observers hear of the failure even if closing
            // also throws.
            closeAfterError(inputStream);
            inputStream = null;
            bytesRead = 0;
        }

        return bytesRead;
    }

    /** Closes a stream after a failed read or write; a failure to close is only printed. */
    private static void closeAfterError(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException closeEx) {
            closeEx.printStackTrace();
        }
    }
}
