/*
 * Uploads one local file to a server container through native calls that pull the data. After
 * setSourceId and setDestBookmark, start creates a browse context. It then opens the file, fills
 * totalBytes, extension and protocolInfo, creates an upload context, moves it to the destination
 * bookmark and starts the native upload with this task as listener. The native side then calls
 * uploadCallback, which copies the next chunk of at most 8192 bytes into the buffer it is given
 * and returns the chunk's length, 0 meaning stop. When the bytes handed over reach totalBytes, the
 * task leaves the queue, notifies TRANSFER_COMPLETE and lets the service go on.
 */
package com.pv.twonkyvideo.twonky;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_uploadListenerInterface;
import com.pv.twonkyvideo.R;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Encapsulates the logic required for uploading a file to a twonky server.
 */
public final class UploadTask extends TransferTask implements tm_nmc_uploadListenerInterface
{

	/**
	 * Cleared on cancel and in a callback that arrives after cancelling.
	 */
	private LinkedBlockingQueue pendingBuffers = null;
	/**
	 * Set once the upload completed or the file ran out; later callbacks then return 0 without
	 * reading.
	 */
	private boolean finished = false;
	/**
	 * Set by cancel and never reset, so every later uploadCallback returns 0 and closes the
	 * stream.
	 */
	private boolean cancelled;
	final DownloadService service3;

	/** Twonky container/folder */
	private String destBookmark = null;
	
	/**
	 * Total read from the file by readLocalChunk, whose local variable of the same name makes the
	 * this. prefix there necessary.
	 */
	private long bytesRead = 0;
	
	/**
	 * Bytes handed to the native buffer so far; it is mirrored into bytesDone and compared with
	 * totalBytes to detect completion.
	 */
	private long bytesUploaded = 0;

	/**
	 * Native context handles stay 0 until created and become -1 when createContext fails.
	 */
	private int browseContext = 0;
	private int uploadContext = 0;

	private FileInputStream inputStream = null;

	public UploadTask(DownloadService service) {
		super(service);
		this.service3 = service;
		pendingBuffers = new LinkedBlockingQueue();
	}
	
	@Override
	protected final void finalize() {
		
		// Runs only when the collector finalizes the task, so both native contexts stay allocated
		// until then, whatever value they hold.
		tm_dms_cp_j.tm_dmscp_delete_context_jni(browseContext);
		tm_dms_cp_j.tm_dmscp_delete_context_jni(uploadContext);
		
	}
	
	/** Twonky folder the source was picked from */
	String folderPath = null;

	/**
	 * The source is a local file path; its name is the title the server gets.
	 */
	public final void setSourceId(String sourceId) {
		// For example "/sdcard/a b.mp4" gives the title "a b.mp4", which is the name passed to the
		// native upload.
		this.localPath = sourceId;
		this.title = new File(sourceId).getName();
	}

	/**
	 * Re-declared so that other classes of this package can mark the task as changed.
	 */
	@Override
	protected synchronized void setChanged() {
		super.setChanged();
	}

	/**
	 * Must be set before start, because openLocalFile passes it to tm_dmscp_go_bookmark_jni.
	 */
	public final void setDestBookmark(String dest) {
		this.destBookmark = dest;
	}
	
	/**
	 * Creates the browse context and starts uploading the local file.
	 */
	@Override
	public final boolean start() {

		/*
		 * get browse context.
		 */
		browseContext = createContext();
		// createContext has already sent one TRANSFER_ERROR; this adds a second one with message
		// text and returns false without cancelling.
		if(-1 == browseContext) {

			setChanged();
			notifyObservers(new TransferNotice(service3, service3.getString(R.string.str_err_uploading), TransferState.TRANSFER_ERROR));
			return false;

		} else {

			return openLocalFile();

		}
	}

	private boolean openLocalFile() {
		// create FileInputStream from upload item local file.
		try {
			// A stream left open by an earlier start is closed first, so a restart reads from byte
			// 0.
			if(inputStream != null) {
				this.inputStream.close();
			}
			
			File sourceFile = new File(localPath);
			
			inputStream = new FileInputStream(sourceFile);
			Long totalSize = sourceFile.length();
			
			long size = totalSize!=null?totalSize.longValue():0;

			// An empty file is rejected before any upload context is created; notifyAndCancel
			// closes the stream opened above.
			if(size <= 0)
			{
				Log.e("DownloadService", "totalSize is " + size);
				notifyAndCancel(new TransferNotice(service3, service3.getString(R.string.str_err_uploading), TransferState.TRANSFER_ERROR));
				return false;
			}
			else {
				
				String debug = "totalSize is " + size;
				// Every upload is reported as VIDEO, whatever the file holds.
				MediaType type = MediaType.VIDEO;
				debug = "file type: "+type;
				this.totalBytes = size;
				this.mediaType = type;

				// The extension comes without a dot, e.g. "/sdcard/a.mp4" gives "mp4"; the path goes
				// as a file URL, since a name with spaces is no URL and would give none.
				// protocolInfo becomes "http-get:*:" plus the MIME type plus ":*".
				this.extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(sourceFile).toString());
				this.protocolInfo = "http-get:*:"+DownloadService.getMimeType(this.extension)+":*";

				// Get uploadContext:
				uploadContext = createContext();
				if(-1 == uploadContext) {
					
					setChanged();
					notifyAndCancel(new TransferNotice(service3, service3.getString(R.string.str_err_uploading), TransferState.TRANSFER_ERROR));
					return false;

				} else {

					// A failure here is only logged; the bookmark step that follows decides
					// whether the upload goes on.
					if(tm_dms_cp_j.tm_dmscp_go_directory_jni(uploadContext) != 0) {
						Log.e("DownloadService", "Failed to navigate upload server");
					}
					
					debug = "destContext=" + uploadContext + ", destBookmark=" + this.destBookmark;
					
					int retVal = tm_dms_cp_j.tm_dmscp_go_bookmark_jni(uploadContext, this.destBookmark);
					if(retVal != 0) {

						Log.e("DownloadService", "Error going to bookmark: "+retVal);
						notifyAndCancel(new TransferNotice(service3, service3.getString(R.string.str_err_uploading), TransferState.TRANSFER_ERROR));
						return false;

					} else {

						tm_string_class_j bookmarkStrout = new tm_string_class_j("");
						// The 8192 here equals the chunk cap in readLocalChunk.
						retVal = tm_dms_cp_j.tm_dmscp_upload_jni(uploadContext, this, this.title, 
								this.protocolInfo, 8192, 1024, bookmarkStrout, 0L);

						if(retVal != 0) {						
							Log.e("DownloadService", "tm_dmscp_upload_jni returned "+retVal);
							
							// A result of 13 is reported as upload not supported. It cancels this
							// task without advancing the queue, then asks the service to cancel
							// all transfers, with CancelAllNotifier told when that ends. start
							// still returns true on this path.
							if (13 == retVal) {

								this.cancel(false);
								closeInputStream();
								setChanged();
								notifyObservers(new TransferNotice(service3, service3.getString(R.string.str_err_upload_not_supported), TransferState.TRANSFER_UPLOAD_NOT_SUPPORTED));

								setChanged();
								notifyObservers(new TransferNotice(service3, TransferState.TRANSFER_CANCEL_ALL_START));
								service3.cancelAll(new CancelAllNotifier(this));
								
								
							} else {

								// ERROR UPLOADING 
								notifyAndCancel(new TransferNotice(service3, service3.getString(R.string.str_err_uploading), TransferState.TRANSFER_ERROR));
								return false;
							}

						} else {					
							// The text is the total size, e.g. "20000" for a 20000-byte file.
							setChanged();
							notifyObservers(new TransferNotice(service3, String.valueOf(this.totalBytes), TransferState.TRANSFER_STARTED));
						}
					}
				}
			}
		} catch (FileNotFoundException e) {

			// The FileInputStream constructor throws this for a missing or unreadable path; an
			// IOException from closing an older stream lands in the next catch.
			Log.e("DownloadService", "local file path not found: "+this.localPath);
			notifyAndCancel(new TransferNotice(service3, service3.getString(R.string.str_err_uploading), TransferState.TRANSFER_ERROR));
			return false;

		} catch (IOException e) {
			Log.e("DownloadService", "error handling local file.");
			notifyAndCancel(new TransferNotice(service3, service3.getString(R.string.str_err_uploading), TransferState.TRANSFER_ERROR));
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the handle that the native call stored in the holder; a nonzero result sends
	 * TRANSFER_ERROR with empty text and yields -1.
	 */
	private int createContext() {
		
		int context = 0;
		tm_int32_class_j ctx = new tm_int32_class_j(0);
		int retVal = tm_dms_cp_j.tm_dmscp_create_context_jni(ctx);
		
		if(retVal != 0) {

			// ERROR
			Log.e("DownloadService", "Error creating context: "+retVal);
			setChanged();
			notifyObservers(new TransferNotice(service3, TransferState.TRANSFER_ERROR));
			context = -1;

		} else {
			
			context = ctx.Value;
		}
		
		return context;
	}

	/**
	 * Grab a buffer, no bigger than 8192 bytes, from localFile
	 */
	private byte[] readLocalChunk() {

		byte[] chunk = null;
		int bytesRead = 0;
		try {
			if(inputStream == null) {
				Log.e("DownloadService", "mFileInputStream is null");
			} else {
				// For a file stream, available gives the bytes left, so a 20000-byte file yields
				// chunks of 8192, 8192 and 3616, and then null once 0 remain.
				int availableBytes = inputStream.available();
				if(availableBytes <= 0) {
					Log.e("DownloadService", "mFileInputStream.available(): "+availableBytes);
				} else {
					int maxSize = Math.min(availableBytes, 8192);
					chunk = new byte[maxSize];
					bytesRead = inputStream.read(chunk, 0, maxSize);
					this.bytesRead += bytesRead;
					String debug = "read local file buffer: "+bytesRead;
				}
			}
			
		} catch (IOException e) {

			chunk = null;
			Log.e("DownloadService", "readLocalFile IO exception.");
			e.printStackTrace();
			bytesRead = 0;
		}

		if(bytesRead > 0) {

			String debug = "readLocalFile returned buffer with bytes: "+bytesRead;
			// read may deliver fewer bytes than asked, so the chunk is trimmed; for example, 3000
			// read into 8192 gives a 3000-byte array.
			if(bytesRead < chunk.length) {
				chunk = Arrays.copyOf(chunk, bytesRead);
			}
			
		} else {
			Log.e("DownloadService", "readLocalFile read zero bytes");
			chunk = null;
		}

		return chunk;
	}

	/**
	 * Notifies the observers and cancels the upload, continuing the queue.
	 * 
	 * @param message
	 */
	private void notifyAndCancel(TransferNotice message) {
		// Observers see the error notice before the TRANSFER_CANCELLED notice sent by cancel,
		// which also lets the queue continue.
		setChanged();
		notifyObservers(message);
		closeInputStream();
		this.cancel(true);
	}

	private void closeInputStream() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				Log.e("DownloadService", "Error closing input stream");
			}
			// Nulling the stream makes a second call harmless and stops uploadCallback from
			// reading a closed stream.
			inputStream = null;
		}
	}
	
	/**
	 * Fills the given buffer with the next chunk of the local file for the
	 * native upload.
	 */
	@Override
	public final int uploadCallback(byte[] buffer) {
		// The return value is the number of bytes put into the buffer; every stop or error case
		// returns 0.
		Log.i("DownloadService", "uploadCallback: "+title);
		int retVal = 0;
		if(finished) {
			retVal = 0;
		} else if(cancelled) {
			retVal = 0;
			pendingBuffers.clear();
			closeInputStream();
		} else {
			// A null buffer cancels the task and returns 0; finished stays false here.
			if(buffer == null) {
				// ERROR
				Log.e("DownloadService", "uploadCallback buffer is null.");
				notifyAndCancel(new TransferNotice(service3, service3.getString(R.string.str_err_uploading), TransferState.TRANSFER_ERROR));
			} else {
				byte[] src = null;
				try {
					if(inputStream != null) {
						src = readLocalChunk();
					}
					if(src != null) {
						
						this.bytesUploaded += src.length;
						this.bytesDone = bytesUploaded;

						Log.e("DownloadService", "took buffer from src: "+src.length);
						Log.e("DownloadService", "  upload progress: "+bytesUploaded+"/"+totalBytes);
						
						// A native buffer shorter than the chunk throws
						// ArrayIndexOutOfBoundsException, which is caught below.
						System.arraycopy(src, 0, buffer, 0, src.length);
						retVal = src.length;
						
						setChanged();
						notifyObservers(new TransferNotice(service3, String.valueOf(this.bytesDone), TransferState.TRANSFER_PROGRESS));
						
					} else {
						retVal = 0;
					}
					
				} catch (ArrayIndexOutOfBoundsException e) {
					Log.e("DownloadService", "upload out of bounds exception error");
					e.printStackTrace();
					// ERROR
					notifyAndCancel(new TransferNotice(service3, service3.getString(R.string.str_err_uploading), TransferState.TRANSFER_ERROR));
					retVal = 0;
				} catch (OutOfMemoryError e) {
					Log.e("DownloadService", "upload - out of memory error.");
					// ERROR
					notifyAndCancel(new TransferNotice(service3, service3.getString(R.string.str_err_nmc_out_of_memory),TransferState.TRANSFER_OUT_OF_MEMORY));
					retVal = 0;
				}

				// With totalBytes 20000, the third call brings bytesUploaded to 20000 and still
				// returns 3616; the next call returns 0 through finished. The check on
				// bytesUploaded > 0 keeps a totalBytes of 0 from counting as done.
				if(bytesUploaded > 0 && bytesUploaded == totalBytes) {

					// upload complete
					finished = true;

					service3.transferQueue.remove(this);
					String debug2 = "removed "+this.title+" from transfer queue";
					setChanged();
					notifyObservers(new TransferNotice(service3, TransferState.TRANSFER_COMPLETE));
				} else {
					// Nothing was read before reaching totalBytes, so the file ended early or
					// could not be read.
					if (src == null || src.length == 0) {
						Log.e("DownloadService", "source queue empty.");
						finished = true;
						notifyAndCancel(new TransferNotice(service3, service3.getString(R.string.str_err_uploading), TransferState.TRANSFER_ERROR));
						retVal = 0;
					}
				}
			}

			// Counters are zeroed so a later start begins from scratch.
			if(finished == true) {
				
				bytesUploaded = 0;
				bytesDone = 0;
				totalBytes = 0;

				if (inputStream != null)
				{
					try {
						inputStream.close();
						inputStream = null;
						
						// delete the temporary file
						File temp = new File("uploadtemp.bin");
						if(temp.exists()) {
							temp.delete();
						}
					} catch (IOException e) {
						Log.e("DownloadService", "Error closing input stream");
					}
				}
				service3.transferQueue.remove(this);
				// After the early-end error, notifyAndCancel has already set cancelled and called
				// doTransfer, so only a successful finish advances the queue here.
				if(!cancelled && !service3.transferQueue.isEmpty()) {
					service3.doTransfer();
				}
			}
			Log.i("DownloadService", "uploadCallback returning: "+retVal);
		}
		return retVal;
	}
	
	/**
	 * 
	 * @param continueQueue If true, service will continue processing download queue.
	 */
	@Override
	public final void cancel(boolean continueQueue) {

		// cancel does not close the stream itself; callers or the next callback close it.
		this.cancelled = true;
		pendingBuffers.clear();

		String debug = "cancel: remove item returned "+service3.transferQueue.remove(this);
		setChanged();
		notifyObservers(new TransferNotice(service3, TransferState.TRANSFER_CANCELLED));

		if (continueQueue) {
			service3.doTransfer();

		}
	}
}
