/*
 * Holds the sync state: whether a sync is running, the last sync time, the current user id and the
 * auto-sync flag. Unlike the other model classes, it is not Serializable.
 */
package com.selsario.cloudnote.model;

public class State {
	public boolean syncing;
	public long lastSyncTime;
	public int curUserId;
	public boolean autoSync;
	
	public State(boolean syncing,long lastSyncTime,int curUserId,boolean autoSync)
	{
		this.syncing = syncing;
		this.lastSyncTime = lastSyncTime;
		this.curUserId = curUserId;
		this.autoSync = autoSync;
	}
}
