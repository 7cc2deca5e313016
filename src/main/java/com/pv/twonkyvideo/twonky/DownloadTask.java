package com.pv.twonkyvideo.twonky;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_downloadListenerInterface;
import com.pv.twonkyvideo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a media item from a server into a local file.
 */
public final class DownloadTask extends TransferTask implements tm_nmc_downloadListenerInterface {
	/**
	 * Destination path without extension; ".bin" is appended while downloading and the extension
	 * once the download is complete.
	 */
	private String localPath2;
	private int downloadContext;
	private FileOutputStream outputStream = null;
	private boolean cancelled;
	
	String folderPath = ""; // used to determine if we delete the entire folder if it exists in case of files with the same name.
	private boolean started = false;
	/** folder the file is written to */
	String destFolder;
	String artist;

	final DownloadService service2;
	
	public DownloadTask(DownloadService service) {
		super(service);
		this.service2 = service;
	}

	public final void setLocalPath(String localPath) {
		this.localPath2 = localPath;
	}

	@Override
	public final String getTitle() {
		return title;
	}

	public final void setContext(int ctx) {
		this.downloadContext = ctx;
	}
	
	@Override
	public final void setTitle(String title) {
		String newTitle = DownloadService.sanitizeFileName(title);
		this.title = newTitle;
	}
	
	/**
	 * Re-declared so that other classes of this package can mark the task as changed.
	 */
	@Override
	protected synchronized void setChanged() {
		super.setChanged();
	}
	
	/**
	 * Notifies the observers and cancels the download without continuing the queue.
	 * 
	 * @param message
	 */
	private void notifyAndCancel(TransferNotice message) {
		setChanged();
		notifyObservers(message);
		this.cancel(false);
	}
	
	/**
	 * Prepare for the download, including creating the local file.
	 *  
	 * @return true if the download is ready to start, or false if a problem was found.
	 */
	@Override
	public final boolean start() {
		boolean success = false;
		
		// A non-empty localPath means preparation already ran, so no file is created again and
		// true is returned.
		if(!TextUtils.isEmpty(this.localPath)) {
			
			// the local path is already set
			
			if(started) {
				finish();
			}
			
			success = true;
			
		} else {
			// will be renamed if successful.
			this.title = DownloadService.sanitizeFileName(this.title);
			// Example: localPath2 "/sdcard/Video/clip" downloads into "/sdcard/Video/clip.bin".
			// The extension is appended as is, so it must carry its own dot.
			this.localPath = this.localPath2 + ".bin";
			File download = new File(localPath);
			// Checking both the temporary and the final name keeps an earlier complete or partial
			// download from being overwritten.
			File dl2 = new File(localPath2 + this.extension);
			
			if(!TextUtils.isEmpty(folderPath)) {
				// create the folder, deleting its contents if it already exists.
				String folderPath2 = "";
				try {
					// Without a "/", lastIndexOf gives -1 and substring throws. A null localPath2
					// throws too. Both end as a creation error.
					folderPath2 = localPath2.substring(0, localPath2.lastIndexOf("/"));
				} catch (Exception e) {
					Log.e("DownloadService", "Failed to create download path. Current Path: "+localPath2);
					notifyAndCancel(new TransferNotice(service2, String.format(service2.getString(R.string.str_err_unable_to_create), title), TransferState.TRANSFER_ERROR));
					return false;
					
				}
				File folderFile = new File(folderPath2);
				// clearDirectory removes only plain files; non-empty subdirectories stay.
				if(folderFile.exists()) {
					// start with an empty folder
					clearDirectory(folderFile);
					
				} else {
					boolean folderSuccess = false;
					try {
						// mkdirs returns false when it fails, and a SecurityException is treated
						// the same way.
						folderSuccess = folderFile.mkdirs();
					} catch (SecurityException e) {
						// ignore
					}
					if(!folderSuccess) {
						notifyAndCancel(new TransferNotice(service2, String.format(service2.getString(R.string.str_err_unable_to_create), title), TransferState.TRANSFER_ERROR));
						return false;
					}
				}
					
			}
			
			// compare the storage capacity with the expected size
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				
			// Note: should be long otherwise we risk overflow with multiplication
			long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
			// With 4096-byte blocks and 1,000,000 blocks the product is 4,096,000,000, beyond the
			// int range. A totalBytes of 0 always passes.
			if(bytesAvailable < this.totalBytes) {
				
				notifyAndCancel(new TransferNotice(service2, String.format(service2.getString(R.string.str_err_unable_to_create), title), TransferState.TRANSFER_ERROR));
				success = false;
				
			} else {
				
				if(!download.exists() && !dl2.exists()) {
					try {
						// false truncates. The stream is opened only when neither file exists.
						outputStream = new FileOutputStream(localPath, false);
					} catch (FileNotFoundException e) {
						Log.e("DownloadService", "Failed to create output stream: "+localPath);
						notifyAndCancel(new TransferNotice(service2, String.format(service2.getString(R.string.str_err_unable_to_create), title), TransferState.TRANSFER_ERROR));
						return false;
					}
				}
				// Opening failures return above, so a null stream here comes from one of the two
				// files already existing.
				if (outputStream == null) {
					
					if(download.exists() || dl2.exists()) {
						Log.e("DownloadService", "File already exists on Phone");
						notifyAndCancel(new TransferNotice(service2, String.format(service2.getString(R.string.str_err_already_downloaded), title), TransferState.TRANSFER_ERROR));
						success = false;
					}
					else {
						Log.e("DownloadService", "Failed to create output stream: "+localPath);
						notifyAndCancel(new TransferNotice(service2, String.format(service2.getString(R.string.str_err_unable_to_create), title), TransferState.TRANSFER_ERROR));
						success = false;
					}
				} else {
					String debug = "Created output file: "+localPath;
					debug = "Expected total size: "+this.totalBytes;
					
					// A non-zero result means the download did not start. Buffers arrive later
					// through downloadCallback.
					int result = tm_dms_cp_j.tm_dmscp_download_jni(downloadContext, this, "Resource@URI", 0, 8192);
					
					debug = "tm_dms_cp_j.tm_dmscp_download_jni: "+result;
					if(result != 0) {
						
						// Error state.
						try {
							// notifyAndCancel calls cancel, which closes again and deletes the
							// .bin file.
							outputStream.close();

						} catch (IOException e) {
							Log.e("DownloadService", "Error closing stream: "+e.toString());
						}
						
						notifyAndCancel(new TransferNotice(service2, service2.getString(R.string.str_err_downloading), TransferState.TRANSFER_ERROR));
						success = false;
						
					} else {
						setChanged();
						// Observers read the expected size from the notice text.
						notifyObservers(new TransferNotice(service2, String.valueOf(this.totalBytes), TransferState.TRANSFER_STARTED));
						success = true;
					}
				}
			}
			
		}
		
		return success;
	}


	@Override
	public final boolean downloadCallback(byte[] buffer) {
		
		boolean retVal = false;
		
		if(buffer == null) {

			Log.e("DownloadService", "downloadCallback buffer null");
			// true lets the service go on with the next queued transfer.
			cancel(true);
			retVal = false;
			
		} else {
			
			if(cancelled) {
				
				Log.e("DownloadService", "downloadCallback: cancelled: "+this);
				retVal = false;
				
			} else {
				
				if(buffer.length > 0) {
					
					// append downloaded buffer to local file at the end
					bytesDone += buffer.length;
					setChanged();
					try {
						outputStream.write(buffer);
						notifyObservers(new TransferNotice(service2, String.valueOf(bytesDone), TransferState.TRANSFER_PROGRESS));
						retVal = true;
						
					} catch (IOException e) {

						Log.e("DownloadService", "Error writing to file: "+e.toString());
						// A write failure stops this task without continuing the queue, then
						// cancels every transfer. DownloadCancelListener reports when that is
						// done.
						this.cancel(false);
						setChanged();
						notifyObservers(new TransferNotice(service2, service2.getString(R.string.str_err_writing_to_file, e.getLocalizedMessage()), TransferState.TRANSFER_ERROR));
						setChanged();
						notifyObservers(new TransferNotice(service2, TransferState.TRANSFER_CANCEL_ALL_START));
						
						service2.cancelAll(new DownloadCancelListener(this));
						retVal = false;

					}
				} else {

					String debug = "download complete: "+this.title+", total = "+bytesDone;
					try {
						// A close failure is reported, but the rename below still runs.
						outputStream.close();

					} catch (IOException e) {
						Log.e("DownloadService", "Error closing file");
						setChanged();
						notifyObservers(new TransferNotice(service2, service2.getString(R.string.str_err_closing_file), TransferState.TRANSFER_ERROR));
					}
					
					// got to the end. remove the temporary ".bin" extension of local file.
					if(extension != null) {
						
						this.localPath = localPath2 + extension;
						debug = "renaming to "+localPath;
						File fromFile = new File(localPath2+".bin");
						File toFile = new File(localPath);
						boolean success = false;
						try {
							// renameTo returns false on failure, and a SecurityException counts as
							// failure.
							success = fromFile.renameTo(toFile);
						} catch (SecurityException e) {
							// ignore
						}
						if(!success) {
							notifyAndCancel(new TransferNotice(service2, String.format(service2.getString(R.string.str_err_unable_to_create), title), TransferState.TRANSFER_ERROR));
							service2.doTransfer();
							return false;
						}
						
						// auto remove the queued item and notify
						this.finish();							
						
					} else {
						setChanged();
						notifyObservers(new TransferNotice(service2, service2.getString(R.string.str_err_downloading), TransferState.TRANSFER_ERROR));						
						this.cancel(true);
					}
					
					retVal = false;
				}
			}
		}
			
		return retVal;
	}
	
	/**
	 * Removes this task from the queue, reports completion and lets the
	 * service continue with the queue.
	 */
	private void finish() {
		
		// auto remove the queued item and notify
		boolean removed = service2.transferQueue.remove(this);
		String debug = "Removed ["+this.title+"] from queue: "+removed;
		debug = "Queue size: "+service2.transferQueue.size();
		
		setChanged();
		// After a rename, localPath holds the final file path, which observers receive as text.
		notifyObservers(new TransferNotice(service2, localPath, TransferState.TRANSFER_COMPLETE));		
		
		service2.doTransfer();
		
	}
	
	/**
	 * 
	 * @param notify true to let the service continue with the next queued transfer.
	 */
	@Override
	public final void cancel(boolean notify) {
		
		String debug = "Cancelling \""+this.title+"\" at " + bytesDone + " bytes";
		// Set first so that callbacks still arriving are ignored.
		this.cancelled = true;
		
		if(this.outputStream != null) {
			try {
				this.outputStream.close();
				
			} catch (IOException e) {
				Log.e("DownloadService", "Error closing file");
			}
		}
		
		String temporaryFile = localPath2 + ".bin";
		// Only the temporary file is deleted; a completed download under its final name is kept.
		// delete returns false when the file is missing.
		boolean deleted = new File(temporaryFile).delete();
		debug = "deleted temporary file: "+deleted;
		
		// auto remove the queued item and notify
		boolean removed = service2.transferQueue.remove(this);
		debug = "Removed ["+this.title+"] from queue: "+removed;

		setChanged();
		notifyObservers(new TransferNotice(service2, TransferState.TRANSFER_CANCELLED));
		
		if (notify) {
			service2.doTransfer();
		}
	}
	
	@Override
	public final String toString() {
		return this.title;
	}

	/**
	 *  deletes all the files in specified directory. 
	 *  
	 *  operation will fail for directories that contain subdirectories.
	 */
	private static void clearDirectory(File dir) {
		if (dir.exists() && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File child	= new File(dir.getPath(), children[i]);
				if(child.exists()) {
					// delete fails for non-empty subdirectories, and the result is ignored.
					child.delete();
				}
			}
		}
	}
}
