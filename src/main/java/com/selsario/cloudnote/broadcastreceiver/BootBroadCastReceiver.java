/*
 * Starts SyncService for every broadcast this receiver gets, because the intent's action is never
 * checked; where the receiver is registered decides which broadcasts arrive.
 */
package com.selsario.cloudnote.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsario.cloudnote.service.SyncService;

/**
 * 开机启动监听
 */
public class BootBroadCastReceiver extends BroadcastReceiver {

	public BootBroadCastReceiver() { }

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, SyncService.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(i);
	}

}
