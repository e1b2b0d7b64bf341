/*
 * Runs note synchronization in the background and reports progress to bound clients and to a
 * status-bar notification. Clients bind, receive a Messenger and register their replyTo Messenger,
 * then send requests to start a sync or to download one resource. The service answers every
 * registered client with status codes, some carrying a Bundle. A Timer also starts a sync
 * periodically when auto sync is on and Wi-Fi is available. Syncs and downloads run on background
 * threads, while notification ticker changes are posted to a Handler on the thread that
 * constructed the service.
 */
package com.selsario.cloudnote.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.exception.ServiceException;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.sync.SynCore;
import com.selsario.cloudnote.util.NetUtil;
import com.selsario.cloudnote.util.RandomTools;
import com.selsario.cloudnote.web.ApiCaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ClientConnectionManager;

public class SyncService extends Service {
	/**
	 * Message codes shared with clients: 1, 2, 3 and 7 arrive in IncomingHandler, and 4, 5, 6, 8,
	 * 9 and 10 are sent out. 5 and 6 also drive the local handler, and 11 is used only there.
	 */
	public final static int REGISTER_CLIENT = 1;
	public final static int UNREGISTER_CLIENT = 2;
	public final static int SYNC_START = 3;
	public final static int SYNC_ING = 4;
	public final static int SYNC_SUCCESS = 5;
	public final static int SYNC_FAIL = 6;
	public final static int SYNC_DOWNLOAD_RESOURCE = 7;
	public final static int SYNC_DOWNLOAD_SUCCESS = 8;
	public final static int SYNC_DOWNLOAD_FAIL = 9;
	public final static int SYNC_DOWNLOAD_PROGRESS = 10;
	public final static int SYNC_NOTICE_END = 11;
	private Timer timer = new Timer();
	
	/**
	 * Registered client Messengers: IncomingHandler adds and removes them, and the send helpers
	 * drop any whose send fails.
	 */
	ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	
	private NotificationManager nm;
	/**
	 * One fixed id, so each notify replaces the previous sync notification and cancel removes it.
	 */
	private final int NOTIFICATION_ID = 123123123;
	private Notification notification;

	/**
	 * Created with the service, so notification ticker changes run on that thread even when the
	 * sync runs on a worker thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			// Ends a result notice: restores the default ticker text for the next sync and removes
			// the notification.
			case SYNC_NOTICE_END:
				notification.tickerText=getString(R.string.syncNotify);
				nm.cancel(NOTIFICATION_ID);
				break;
			// Re-posts the notification with the result ticker; SYNC_NOTICE_END clears it one
			// second later.
			case SYNC_SUCCESS:
				nm.cancel(NOTIFICATION_ID);
				notification.tickerText=getString(R.string.synSuccess);
				nm.notify(NOTIFICATION_ID, notification);
				handler.sendEmptyMessageDelayed(SYNC_NOTICE_END, 1000);
				break;
			case SYNC_FAIL:
				nm.cancel(NOTIFICATION_ID);
				notification.tickerText=getString(R.string.synFail);
				nm.notify(NOTIFICATION_ID, notification);
				handler.sendEmptyMessageDelayed(SYNC_NOTICE_END, 1000);
				break;
			}
		};
	};
	
	
	/**
	 * IncomingHandler is built with the service and runs on the same thread; any long work it
	 * starts is moved to a new thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	@Override
	public void onCreate() {
		initNotification();
		// First check after 30 seconds, then every 3 hours (3*60*60*1000 = 10,800,000 ms), on the
		// Timer's own thread.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Skipped silently when auto sync is off or Wi-Fi is unavailable; a manual
				// SYNC_START only needs a network connection.
				if(LogicCore.getInstance().getAutoSyncState() && CloudNoteApp.getInstance().checkWifiState())
					sync();
			}
		}, 30000, 3 * 60 * 60 * 1000);
	}

	
	/**
	 * Proceeds only when a user is logged in (id other than -1) and no sync is flagged as running.
	 * Reached from both the timer thread and a thread that IncomingHandler starts.
	 */
	private void sync(){
		// a sync flag older than five minutes is treated as stale
		if(System.currentTimeMillis()-LogicCore.getInstance().getLastSyncTime()>5 * 60 * 1000){
			// Lets the check below proceed after a sync that never cleared its flag; for example,
			// a flag set six minutes ago is cleared here.
			LogicCore.getInstance().updateSyncState(false);
		}
		if(LogicCore.getInstance().getCurrentUserId()!=-1
				&&!LogicCore.getInstance().getSyncState()){
			// Clients learn that a sync is running before the blocking SynCore call starts.
			sendMsgToClient(SYNC_ING);
			try {
				// The callback redraws the notification's progress bar on a 0 to 100 scale along
				// with its percentage text, so 42 shows as "42%".
				SynCore.getInstance().sync(new SynCore.NotificationCallback() {
					@Override
					public void notifyProgress(int progress) {
						notification.contentView.setProgressBar(R.id.progress_sync, 100, progress,
								false);
						notification.contentView.setTextViewText(R.id.tv_progress, progress+"%");
						nm.notify(NOTIFICATION_ID, notification);
					}
				});
				// Clients are told at once; the notification change is posted to the handler
				// thread 200 ms later.
				sendMsgToClient(SYNC_SUCCESS);
				handler.sendEmptyMessageDelayed(SYNC_SUCCESS, 200);
			} catch (ServiceException e) {
				// On failure, clients receive the exception message under the key "msg".
				sendMsgToClient(SYNC_FAIL, e.getMessage());
				handler.sendEmptyMessageDelayed(SYNC_FAIL, 200);
			}
		}
	}
	
	private void initNotification() {
		nm = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.app_icon, getString(R.string.syncNotify),
				System.currentTimeMillis());
		// Custom layout whose progress bar starts at 0 of 100; notifyProgress updates it later.
		notification.contentView=new RemoteViews(getPackageName(), R.layout.notification);
		notification.contentView.setProgressBar(R.id.progress_sync, 100, 0,
				false);
		Intent mIntent=new Intent(SyncService.this, SyncService.class);
		PendingIntent mContentIntent=PendingIntent.getActivity(this, 0, mIntent, 0);
		notification.contentIntent=mContentIntent;
	}
	
	class IncomingHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REGISTER_CLIENT:
				// The client must set replyTo; that Messenger then receives every status code.
				mClients.add(msg.replyTo);
				break;
			case UNREGISTER_CLIENT:
				mClients.remove(msg.replyTo);
				break;
			case SYNC_START:
				// Checks only general connectivity, unlike the timer's Wi-Fi check; the sync runs
				// on a new thread so this handler stays free.
				if(CloudNoteApp.getInstance().checkNetState())
					new Thread(){ public void run(){ sync(); } }.start();
				break;
			case SYNC_DOWNLOAD_RESOURCE:
				final Bundle data = msg.getData();
				// A request without a resource_id int is ignored and gets no reply.
				if(data!=null&&data.containsKey("resource_id")){
					new Thread(){ public void run(){ downloadResource(data.getInt("resource_id")); } }.start();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	
	private void sendMsgToClient(int type){
		// Iterates backwards so that removing a failed client at index i does not shift the
		// clients still to be visited.
		for(int i=mClients.size()-1;i>=0;i--){
			try{
				mClients.get(i).send(Message.obtain(null, type));
			}catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}
	
	/**
	 * Same loop, but each client gets its own message carrying the text under "msg".
	 */
	private void sendMsgToClient(int type, String msg){
		for(int i=mClients.size()-1;i>=0;i--){
			try{
				Message message=Message.obtain(null, type);
				Bundle data = new Bundle();
				data.putString("msg", msg);
				message.setData(data);
				mClients.get(i).send(message);
			}catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}
	
	/**
	 * The one Bundle is attached to every client's message.
	 */
	private void sendMsgToClient(int type, Bundle data){
		for(int i=mClients.size()-1;i>=0;i--){
			try{
				Message message = Message.obtain(null, type);
				message.setData(data);
				mClients.get(i).send(message);
			}catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}
	

	@Override
	public void onDestroy() {
		// Stops the scheduled timer syncs; threads started from IncomingHandler are not touched
		// here.
		timer.cancel();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients talk to the service only through this Messenger.
		return mMessenger.getBinder();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Looks up the local resource by id, streams its content from the server into resource.path,
	 * sets its status to 1 and tells clients. A missing record, a null response or an IO error
	 * ends in SYNC_DOWNLOAD_FAIL.
	 */
	private void downloadResource(int resourceId){
		Resource resource = LogicCore.getInstance().getResource(resourceId);
		if(resource!=null){
			Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
			// The server is asked for the record's resourceId, while messages to clients carry the
			// local id.
			NetUtil.Response result = ApiCaller.getResource(mem.token, RandomTools.getRandomStr(32), mem.synVersion, resource.resourceId);
			if(result!=null){
				InputStream is = result.getInputStream();
				File outFile = new File(resource.path);
				// Any earlier copy is removed so the file is rewritten from empty.
				if(outFile.exists())
					outFile.delete();
				try {
					outFile.createNewFile();
					OutputStream os = new FileOutputStream(outFile);
					byte[] buf = new byte[1024];
					int len;
					long downloadByteCount = 0L;
					float progress = 0;
					// read returns -1 at the end of the stream, which ends the loop.
					while((len = is.read(buf))>0){
						downloadByteCount+=len;
						// report only when progress has advanced by more than one percent
						if(((float)downloadByteCount/resource.fileSize - progress)>0.01){
							// Progress is a fraction of fileSize: with a fileSize of 51200, the
							// first 1024-byte read gives 0.02, which is more than 0.01 above the
							// previous 0, so it is sent.
							progress = (float)downloadByteCount/resource.fileSize;
							notifyDownloadProgress(resource.id, progress);
						}
						os.write(buf, 0, len);
					}
					is.close();os.close();
				} catch (IOException e) {
					sendMsgToClient(SYNC_DOWNLOAD_FAIL);
					return;
				}finally{
					// Runs after both success and IOException, so the HTTP connection is released
					// before either reply.
					ClientConnectionManager cm = result.getClientConnectionManager();
					cm.shutdown();
				}
				// Reached only after the whole stream is written; the record is updated before
				// clients are told.
				resource.status = 1;
				LogicCore.getInstance().updateResource(resource);
				Bundle data = new Bundle();
				data.putInt("resource_id", resource.id);
				sendMsgToClient(SYNC_DOWNLOAD_SUCCESS, data);
				return;
			}
		}
		sendMsgToClient(SYNC_DOWNLOAD_FAIL);
	}
	
	/**
	 * progress is a fraction from 0 to 1, not a percentage, and is sent with the local resource
	 * id.
	 */
	private void notifyDownloadProgress(int resourceId, float progress){
		Bundle data = new Bundle();
		data.putInt("resource_id", resourceId);
		data.putFloat("progress", progress);
		sendMsgToClient(SYNC_DOWNLOAD_PROGRESS, data);
	}
}
