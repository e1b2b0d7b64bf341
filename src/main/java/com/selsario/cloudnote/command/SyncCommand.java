/*
 * Starts a sync through the hosting activity. It first clears a stale sync lock, then checks the
 * network, refuses while a sync is still marked as running, and requires a signed-in user.
 */
package com.selsario.cloudnote.command;

import android.widget.Toast;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.view.base.BaseView;

public class SyncCommand extends Command {

	public SyncCommand(BaseView view) {
		super(view);
	}

	@Override
	public void execute() {
		//检查同步状态
		//同步锁是否存在
		if(LogicCore.getInstance().getSyncState() == true) {
			//当前时间与最后一次同步时间间隔大于最大延迟时间
			//超过5分钟间隔允许重新操作
			if(System.currentTimeMillis() - LogicCore.getInstance().getLastSyncTime() > 300000L) {
				LogicCore.getInstance().updateSyncState(false);
			}
		}
		//检查网络状态
		if(CloudNoteApp.getInstance().checkNetState() != true) {
			Toast.makeText(view.getActivityContext(), R.string.cantConnectNet, Toast.LENGTH_SHORT).show();
		}
		else {
			if(LogicCore.getInstance().getSyncState() == true) {
				//正在同步中
				Toast.makeText(view.getActivityContext(), R.string.syncNotify, Toast.LENGTH_LONG).show();
			}
			else {
				//未同步 检查有无登陆管理员
				if(LogicCore.getInstance().getCurrentUserId() == -1) {
					//没有管理员 提示用户登陆后同步
					Toast.makeText(view.getActivityContext(), R.string.syncError1, Toast.LENGTH_LONG).show();
				}
				else {
					//开始同步
					view.getActivityContext().startSync();
				}
			}
		}
	}

}
