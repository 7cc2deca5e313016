/*
 * Dispatches messages sent to the download service by their what code. Codes 100 and 101 add or
 * remove an Observer, both in the service's listener list and on every task already in the
 * transfer queue. Codes 102 and 105 queue a download or an upload from the message's obj and data
 * bundle. Codes 103, 106 and 108 answer through msg.replyTo with the service object, and 110 makes
 * the service run its next transfer.
 */
package com.pv.twonkyvideo.twonky;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.pv.bitmap.cache.MetadataRecord;

import java.util.Iterator;
import java.util.Observer;

/**
 * Incoming messages (such as add download) are handled here. 
 */
final class IncomingHandler extends Handler {

    final DownloadService service;

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so the handler
     * must be built on a thread that has one, and handleMessage then runs on that thread.
     */
    IncomingHandler(DownloadService service) {
    	super();
        this.service = service;
    }
    
    @Override
    public void handleMessage(Message msg) {

            switch (msg.what) {
            case 100:
            	String debug1 = "MSG_REGISTER_CLIENT: "+msg.replyTo;
            	// Messages whose obj is null or not an Observer are ignored and get no reply.
            	if(msg.obj instanceof Observer) {
                	Observer obs = (Observer)msg.obj;
            		String debug = "registerObserver: "+obs;
                	service.listeners.add(obs);
                	
                	// register the observer with every queued transfer
    				Iterator<TransferTask> it = service.transferQueue.iterator();
    				while(it != null && it.hasNext()) {
    					TransferTask task = (TransferTask)it.next();
    					// Observable.addObserver ignores an observer already registered on the
    					// task, so a repeated registration does not double its notices.
    					task.addObserver(obs);
    				}
            	}
                break;
            case 101:
            	String debug2 = "MSG_UNREGISTER_CLIENT: "+msg.replyTo;
            	if(msg.obj instanceof Observer) {
                	Observer obs = (Observer)msg.obj;
                	String debug = "unregisterObserver: "+obs;
                	service.listeners.remove(obs);

                	// unregister the observer from every queued transfer
    				Iterator<TransferTask> it = service.transferQueue.iterator();
    				while(it != null && it.hasNext()) {
    					TransferTask task = (TransferTask)it.next();
    					// Only tasks still in the queue lose the observer; a task removed earlier
    					// keeps notifying it.
    					task.deleteObserver(obs);
    				}
            	}
                break;
            case 102:

                // A missing bundle key reads as null for strings, 0 for mediatype and false for
                // startImmediately, and the download is still queued.
                if(msg.obj instanceof MetadataRecord && msg.getData() != null) {
                    // read the item details from the message data
                	String bookmark = msg.getData().getString("bookmark");
					int type = msg.getData().getInt("mediatype");
                    // The destination given to queueDownload is always the root of external
                    // storage, not a path from the message.
                    String localPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    boolean startImmediately = msg.getData().getBoolean("startImmediately");
                    // add metadata record and destination server info to download queue.
            		DownloadService.queueDownload(service, (MetadataRecord)msg.obj, localPath, bookmark, type, startImmediately);
                }
                break;
                
            case 103:
                Message reply = Message.obtain(null, 104, service);
                reply.obj = service;
                try {
                	// A failed send is only logged, so the client gets no reply.
                	msg.replyTo.send(reply);
                	
                } catch (RemoteException e) {
                	e.printStackTrace();
                    Log.e("DownloadService", e.toString());
                }
                break;
                
            case 105:
            	
            	if(msg.obj instanceof String && msg.getData() != null) {
            		String bookmark = msg.getData().getString("bookmark");
            		int mediaType = msg.getData().getInt("mediatype");
            		String destBookmark = msg.getData().getString("destserver_bookmark");
            		boolean startImmediately = msg.getData().getBoolean("startImmediately");

            		String debug = "  bookmark: "+bookmark;
            		debug = "  destBookmark: "+destBookmark;
            		debug = "  mediaType:"+mediaType;

            		// The String in msg.obj fills both of queueUpload's second and third
            		// arguments, with the destserver_bookmark value as the destination.
            		DownloadService.queueUpload(service, (String)msg.obj, (String)msg.obj, destBookmark, startImmediately);
            	}
            	
                break;
                
            case 106:
                Message desReply = Message.obtain(null, 107, service);
                desReply.obj = service;
                // Same request and reply pattern as code 103, answering with code 107.
                try {
                	msg.replyTo.send(desReply);
                	
                } catch (RemoteException e) {
                	e.printStackTrace();
                    Log.e("DownloadService", e.toString());
                }
                break;
                
            case 108:
                Message desReply2 = Message.obtain(null, 109, service);
                desReply2.obj = service;
                try {
                	msg.replyTo.send(desReply2);
                } catch (RemoteException e) {
                	e.printStackTrace();
                    Log.e("DownloadService", e.toString());
                }
                break;
                
            case 110:
            	// doTransfer decides what happens when the queue is empty or a transfer is already
            	// running.
            	service.doTransfer();
            	break;
                
            // Unknown codes are dropped without calling Handler's own handleMessage.
            default:
                break;
            }
    }


}
