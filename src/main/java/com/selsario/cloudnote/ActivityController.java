/*
 * Runs a stack of screens inside one ViewFlipper, stays bound to SyncService over Messenger while
 * resumed, and passes sync notices on to the screen being shown. moveNext pushes the current view
 * onto viewStack and slides a new one in. movePrevious pops a view and slides back; when the stack
 * is empty it asks before exiting, moves up a folder or finishes, depending on the subclass.
 * Listeners on the slide animations call leave() on the outgoing BaseView and, 100 ms after an
 * incoming slide ends, load() on the view now shown. Menu, key and activity-result callbacks go to
 * the current view, and orientation changes are split into a "will" event and a later "did" event.
 */
package com.selsario.cloudnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selsario.cloudnote.activity.FileManagerActivity;
import com.selsario.cloudnote.activity.NoteListActivity;
import com.selsario.cloudnote.service.SyncService;
import com.selsario.cloudnote.util.MyStack;
import com.selsario.cloudnote.view.FileManagerView;
import com.selsario.cloudnote.view.NewNoteView;
import com.selsario.cloudnote.view.NoteBookListView;
import com.selsario.cloudnote.view.base.BaseView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/**
 * 视图控制器类
 *
 */
public class ActivityController extends Activity implements ViewTreeObserver.OnGlobalLayoutListener {
    // 各个Activity使用的组件
    protected ViewFlipper flipper;
    /**
     * Views to return to, newest on top; movePrevious treats a null pop as an empty stack.
     */
    protected MyStack<View> viewStack;

    // 滑动动画
    private Animation inAnimForward;
    /**
     * Forward animations slide in from the right and out to the left, and backward ones mirror
     * them; all are loaded in initialize and chosen per move by changeAnimDirection.
     */
    private Animation outAnimForward;
    private Animation inAnimBackward;
    private Animation outAnimBackward;

    /**
     * willOrientationChanged fires inside onConfigurationChanged, before the new layout;
     * didOrientationChanged fires on the first global layout pass after it.
     */
    public interface OnOrientationChangedListener {

        public abstract void willOrientationChanged(int orientation);

        public abstract void didOrientationChanged(int orientation);
    }

    /**
     * Last known Configuration orientation, refreshed by getOrientation and onConfigurationChanged
     * and carried to the deferred "did" event.
     */
    private int mOrientation;

    private ArrayList<OnOrientationChangedListener> mOrientationChangedListeners = new ArrayList<OnOrientationChangedListener>();

    /**
     * Set as soon as bindService is called, not when the connection arrives, so doUnbindService
     * still unbinds when the service never connected.
     */
    boolean mIsBound;

    /**
     * Null until onServiceConnected and again after a disconnect; every sender checks it, so
     * requests made before the connection exists are dropped without notice.
     */
    Messenger mService = null;

    /**
     * Reply channel handed to the service in the register and unregister messages; sync notices
     * come back through it to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    private ServiceConnection mConnection = new ServiceConnection() {
        // Wraps the binder, then registers this client so the service knows where to send notices;
        // a RemoteException here leaves the activity connected but unregistered.
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                // 向服务注册本客户端
                Message msg = Message.obtain(null, SyncService.REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {

            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Called from onResume and undone in onPause, so the activity is a sync client only while it
     * is in the foreground.
     */
    public void doBindService() {
        bindService(new Intent(ActivityController.this, SyncService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    public void doUnbindService() {
        if (mIsBound) {
            if (mService != null) {
                // Unregistering needs a live messenger, so it is skipped when the connection never
                // arrived, but unbindService still runs.
                try {
                    // 向服务注销本客户端
                    Message msg = Message.obtain(null, SyncService.UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {

                }
            }
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Starts the service, separate from the binding made in onResume and undone in onPause.
     */
    public void startService() {
        Intent intent = new Intent(this, SyncService.class);
        startService(intent);
    }

    /**
     * Fire-and-forget: does nothing when not connected, and a RemoteException is ignored.
     */
    public void startSync() {
        Message msg = Message.obtain(null, SyncService.SYNC_START);
        try {
            if (mService != null) {
                mService.send(msg);
            }
        } catch (RemoteException e) {

        }
    }

    public void startDownloadResource(int resourceId) {
        Message msg = Message.obtain(null, SyncService.SYNC_DOWNLOAD_RESOURCE);
        Bundle data = new Bundle();
        // "resource_id" is the same key IncomingHandler reads back from the progress and
        // download-success replies.
        data.putInt("resource_id", resourceId);
        msg.setData(data);
        try {
            if (mService != null) {
                // The toast appears only when a connection exists, that is, when the request is
                // actually sent.
                Toast.makeText(this, R.string.resourceNeedDownload, Toast.LENGTH_SHORT).show();
                mService.send(msg);
            }
        } catch (RemoteException e) {

        }
    }

    /**
     * Created while the activity's fields are initialised, so it handles service replies on that
     * thread's looper.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
            case SyncService.SYNC_ING: // 同步提示
                CloudNoteApp.getInstance().showToast(getString(R.string.syncNotify));
                break;

            case SyncService.SYNC_SUCCESS: // 同步成功
                CloudNoteApp.getInstance().showToast(getString(R.string.synSuccess));
                // refreshCurrentView reloads the shown view unless it is a NewNoteView.
                refreshCurrentView();
                break;

            case SyncService.SYNC_FAIL: // 同步出错
                // Shows the service's "msg" text only when it is non-empty; otherwise a failure
                // passes silently.
                if (data != null) {
                    String errorMsg = data.getString("msg");
                    if (errorMsg != null && !errorMsg.equals("")) {
                        CloudNoteApp.getInstance().showToast(errorMsg);
                    }
                }
                break;

            case SyncService.SYNC_DOWNLOAD_SUCCESS: // 资源下载成功
                CloudNoteApp.getInstance().showToast(getString(R.string.resourceDownloadSuccess));
                if (data != null) {
                    finishDownload(data.getInt("resource_id"));
                }
                break;

            case SyncService.SYNC_DOWNLOAD_FAIL: // 资源下载失败
                CloudNoteApp.getInstance().showToast(getString(R.string.resourceDownloadFail));
                break;

            case SyncService.SYNC_DOWNLOAD_PROGRESS: // 资源下载进度
                if (data != null) {
                    // Progress arrives as a float under "progress" and reaches the screen only
                    // when a NewNoteView is showing.
                    refreshDownloadProgress(data.getInt("resource_id"), data.getFloat("progress"));
                }
                break;

            default:
                super.handleMessage(msg);
            }
        }
    }

    private void refreshCurrentView() {
        View curView = flipper.getCurrentView();
        if (curView != null && curView instanceof BaseView && !(curView instanceof NewNoteView)) {
            ((BaseView) curView).load();
        }
    }

    /**
     * Updates for any other screen are dropped, so a NewNoteView shown later sees no earlier
     * progress.
     */
    private void refreshDownloadProgress(int resourceId, float progress) {
        View curView = flipper.getCurrentView();
        if (curView != null && curView instanceof NewNoteView) {
            ((NewNoteView) curView).refreshDownloadProgress(resourceId, progress);
        }
    }

    /**
     * As with progress, completion is forwarded only to a NewNoteView that is currently shown.
     */
    private void finishDownload(int resourceId) {
        View curView = flipper.getCurrentView();
        if (curView != null && curView instanceof NewNoteView) {
            ((NewNoteView) curView).finishDownload(resourceId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        doBindService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        doUnbindService();
    }

    private void initialize() {
        // 设置ViewFlipper来管理各个View
        flipper = new ViewFlipper(this);
        // The flipper is the whole content view; each screen is a child view added by moveNext or
        // movePrevious.
        setContentView(flipper);
        viewStack = new MyStack<View>();

        // 设置View间的滑动动画效果
        inAnimForward = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        outAnimForward = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        inAnimBackward = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        outAnimBackward = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

        inAnimForward.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // Waits 100 ms after the slide ends before loading, so load() starts only after
                // the view is fully on screen.
                flipper.postDelayed(new Runnable() {
                    public void run() {
                        // 当前View加载数据
                        View curView = flipper.getCurrentView();
                        if (curView instanceof BaseView) {
                            ((BaseView) curView).load();
                        }
                    }
                }, 100);
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });

        outAnimForward.setAnimationListener(new Animation.AnimationListener() {

            // When the out-animation starts, showNext has already made the incoming view current.
            // After clearViews the outgoing view sits at index 0 and the incoming one at index 1,
            // so index - 1 picks the view sliding out. If the index were 0, getChildAt(-1) gives
            // null and nothing is released.
            public void onAnimationStart(Animation animation) {
                // 上一个View释放资源
                View curView = flipper.getCurrentView();
                int index = flipper.indexOfChild(curView);
                View lastView = flipper.getChildAt(index - 1);
                if (lastView instanceof BaseView) {
                    ((BaseView) lastView).leave();
                }
            }

            public void onAnimationEnd(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }
        });

        inAnimBackward.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // Same deferred load as the forward in-animation, for moves back through the
                // stack.
                flipper.postDelayed(new Runnable() {
                    public void run() {
                        // 当前View加载数据
                        View curView = flipper.getCurrentView();
                        if (curView instanceof BaseView) {
                            ((BaseView) curView).load();
                        }
                    }
                }, 100);
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });

        outAnimBackward.setAnimationListener(new Animation.AnimationListener() {

            // Same release of the outgoing view as the forward out-animation; it relies on the
            // same two-child layout.
            public void onAnimationStart(Animation animation) {
                // 上一个View释放资源
                View curView = flipper.getCurrentView();
                int index = flipper.indexOfChild(curView);
                View lastView = flipper.getChildAt(index - 1);
                if (lastView instanceof BaseView) {
                    ((BaseView) lastView).leave();
                }
            }

            public void onAnimationEnd(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public int getOrientation() {
        // Reads the live configuration rather than the cached value, and refreshes the cache as it
        // goes.
        mOrientation = getResources().getConfiguration().orientation;
        return mOrientation;
    }

    public void addOrientationChangedListener(OnOrientationChangedListener pListener) {
        // Nulls are ignored but duplicates are not: a listener added twice receives each event
        // twice.
        if (pListener != null) {
            mOrientationChangedListeners.add(pListener);
        }
    }

    public void removeOrientationChangedListener(OnOrientationChangedListener pListener) {
        mOrientationChangedListeners.remove(pListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOrientation = newConfig.orientation;
        dispatchWillOrientationChangedEvent(mOrientation);
        if (getWindow() != null) {
            // Registers for one global layout; onGlobalLayout removes the listener, so each
            // configuration change yields a single "did" event.
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void onGlobalLayout() {
        dispatchDidOrientationChangedEvent(mOrientation);
        if (getWindow() != null) {
            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    private void dispatchWillOrientationChangedEvent(int pOrientation) {
        // A copy, as a popup's listener removes itself when it dismisses the popup.
        for (OnOrientationChangedListener listener : new ArrayList<OnOrientationChangedListener>(mOrientationChangedListeners)) {
            listener.willOrientationChanged(pOrientation);
        }
    }

    private void dispatchDidOrientationChangedEvent(int pOrientation) {
        // Iterates the live list, so a listener must not add or remove listeners from inside
        // didOrientationChanged.
        for (OnOrientationChangedListener listener : mOrientationChangedListeners) {
            listener.didOrientationChanged(pOrientation);
        }
    }

    /**
     * 改变View切换动画的方向
     * @param direction true向前，false向后
     */
    public void changeAnimDirection(boolean direction) {
        // Sets the animations before showNext runs, which is when the flipper applies them.
        if (direction) {
            flipper.setInAnimation(inAnimForward);
            flipper.setOutAnimation(outAnimForward);
        } else {
            flipper.setInAnimation(inAnimBackward);
            flipper.setOutAnimation(outAnimBackward);
        }
    }

    public void clearViews() {
        // Keeps only the current view: with children [A, B] and B shown, the result is [B]; with
        // zero or one child nothing changes.
        if (flipper.getChildCount() >= 2) {
            View curView = flipper.getCurrentView();
            flipper.removeAllViews();
            flipper.addView(curView);
        }
    }

    public void clearStack() {
        viewStack.clear();
    }

    /* 依次返回前一个View */
    public void movePrevious() {
        // Leaves a single child, so a view added next becomes index 1 and showNext slides to it.
        this.clearViews(); // 清空其他View
        View backView = viewStack.pop();
        // A null pop means there is nothing to go back to. The note list asks before finishing,
        // the file manager moves to its parent, and any other activity finishes. The current view
        // is left only where it goes: the note list's once the exit is confirmed, the file
        // manager's never here, as it stays on screen while moving up.
        if (backView == null) {
            // Declared final so the dialog's confirm handler can release this same view later.
            final View curView = flipper.getCurrentView();
            if (curView instanceof BaseView && !(this instanceof NoteListActivity)
                    && !(this instanceof FileManagerActivity)) {
                ((BaseView) curView).leave();
            }

            if (this instanceof NoteListActivity) {
                // 如果是在笔记Activity中，则确认后退出Activity
                new AlertDialog.Builder(this)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.exitWarn)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                if (curView instanceof BaseView) {
                                    ((BaseView) curView).leave();
                                }
                                finish();
                            }
                        }).show();
            } else if (this instanceof FileManagerActivity) {
                // Assumes the file manager's shown view is always a FileManagerView; the cast
                // fails otherwise.
                FileManagerView view = (FileManagerView) flipper.getCurrentView();
                view.backToParent();
            } else {
                finish();
            }
        } else {
            // The popped view is appended after the one shown and reached with the backward slide.
            flipper.addView(backView);
            this.changeAnimDirection(false);
            this.hideSoftKey(backView);
            flipper.showNext();
        }
    }

    /**
     * 移动到下一个View
     * @param view 需要移动到的View
     * @param direction true向前，false向后
     * @param pushStack 是否对当前View进行压栈
     */
    public void moveNext(View view, boolean direction, boolean pushStack) {
        // Trims the flipper to one child before the new view is appended, keeping the index - 1
        // rule in the out-animation listeners valid.
        this.clearViews(); // 清空其他View
        this.changeAnimDirection(direction);

        // With pushStack false the current view is replaced with no way back to it.
        if (pushStack)
            viewStack.push(flipper.getCurrentView()); // 当前View压栈

        // Runs after the push, so that entry is discarded too. Example: stack [A] while showing B,
        // then moveNext(list, true, true) pushes B and clears to []; Back from the list then
        // reaches the empty-stack case.
        if (view instanceof NoteBookListView) {
            viewStack.clear();
        }

        flipper.addView(view);
        this.hideSoftKey(view);
        flipper.showNext();
    }

    public boolean isCurrentViewStackEmpty() {
        return viewStack.empty();
    }

    /**
     * 跳转到View后，收起软键盘
     */
    public void hideSoftKey(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the target view's window token; every screen shares the activity's window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /* 由当前View准备菜单 */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Any NullPointerException from the view's menu preparation is swallowed, and the menu is
        // then shown by returning true.
        try {
            View curView = flipper.getCurrentView();
            if (curView instanceof BaseView) {
                return ((BaseView) curView).onPrepareOptionsMenu(menu);
            }
        } catch (NullPointerException e) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View curView = flipper.getCurrentView();
        if (curView instanceof BaseView) {
            return ((BaseView) curView).onOptionsItemSelected(item);
        }
        // Reports the item as handled even when no BaseView is showing.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            View curView = flipper.getCurrentView();
            if (curView instanceof BaseView) {
                ((BaseView) curView).onActivityResult(requestCode, resultCode, data);
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back is always consumed and routed to movePrevious. Other keys go to the shown view,
            // and a NullPointerException anywhere yields false.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.movePrevious();
                return true;
            } else {
                View curView = flipper.getCurrentView();
                if (curView != null) {
                    return curView.onKeyDown(keyCode, event);
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        } catch (NullPointerException e) {

        }

        return false;
    }

    // 保存应用状态
    @Override
    protected void onStop() {
        super.onStop();
        // Saves the app's persisted state on every stop.
        CloudNoteApp.getInstance().persistSave();
    }

    public void startActivity(Intent intent, boolean moveRight) {
        startActivity(intent);
        // true uses the same forward slide as moveNext, and false the backward one.
        if (moveRight) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the ones in movePrevious, uses the backward slide transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
