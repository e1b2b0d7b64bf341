/*
 * Keeps the app's preferences as public fields that other code reads and changes directly, and
 * maps each one to a SharedPreferences key. persistLoad fills every field, using a default for
 * missing keys. persistSave writes them all and commits on the calling thread, and clear removes
 * the keys. In-memory values last only until the next persistSave, so changes made between calls
 * are lost if no save follows.
 */
package com.selsario.cloudnote;

import android.content.SharedPreferences;

public class AppState {
    public boolean enableLock; // 是否启用密码锁
    public int lastVisitNoteBookId; // 上次访问笔记本

    public boolean showGuide;
    public boolean showNewNoteGuide;
    public boolean showNoteSlideGuide;

    public boolean sinaInShared;
    public boolean tencentInShared;
    public String lockPassword;
    /**
     * Saved with the rest, so the count of failed tries survives a restart until reset.
     */
    public int lockTryTimes; // 密码连续错误次数
    public String backgroundImagePath;
    public String sinaWeibo;
    public String tencentWeibo;
    public long checkUpdateTime;
    
    public int curViewMode = 0; // 笔记本列表视图
    public int curNotesOrder = 0; // 笔记当前排序
    
    public int curBrushColorIndex = 0; // 当前画笔颜色编号
    /**
     * The field starts at 0, but persistLoad uses 255 when the key is missing, so a fresh install
     * gets 255 after loading.
     */
    public int curBrushAlpha; // 当前画笔颜色透明度

    public void persistLoad(SharedPreferences prefers) {
        // With missing keys, strings load as null, numbers as 0 and flags as false, except for the
        // exceptions noted below.
        this.backgroundImagePath = prefers.getString("BackgroundImagePath", null);

        this.showGuide = prefers.getBoolean("ShowGuide", false);
        this.lockPassword = prefers.getString("LockPassword", null);
        this.enableLock = prefers.getBoolean("EnableLock", false);
        this.lockTryTimes = prefers.getInt("LockTryTimes", 0);
        this.checkUpdateTime = prefers.getLong("CheckUpdateTime", 0);

        this.sinaWeibo = prefers.getString("SinaWeibo", null);
        this.tencentWeibo = prefers.getString("TencentWeibo", null);
        // Unlike the other flags, these two default to true.
        this.sinaInShared = prefers.getBoolean("SinaInShared", true);
        this.tencentInShared = prefers.getBoolean("TencentInShared", true);

        // -1 is what a fresh install loads.
        this.lastVisitNoteBookId = prefers.getInt("LastVisitNoteBookId", -1);
        this.showNewNoteGuide = prefers.getBoolean("ShowNewNoteGuide", false);
        this.showNoteSlideGuide = prefers.getBoolean("ShowNoteSlideGuide", false);

        this.curViewMode = prefers.getInt("CurViewMode", 0);
        this.curNotesOrder = prefers.getInt("CurNotesOrder", 0);
        this.curBrushColorIndex = prefers.getInt("CurBrushColorIndex", 0);
        this.curBrushAlpha = prefers.getInt("CurBrushAlpha", 255);
    }

    /**
     * Writes every field, nulls included, so the stored state always mirrors memory at the time of
     * the call.
     */
    public void persistSave(SharedPreferences prefers) {
        SharedPreferences.Editor editor = prefers.edit();

        editor.putString("BackgroundImagePath", this.backgroundImagePath);
        editor.putBoolean("ShowGuide", this.showGuide);
        editor.putString("LockPassword", this.lockPassword);
        editor.putBoolean("EnableLock", this.enableLock);
        editor.putInt("LockTryTimes", this.lockTryTimes);
        editor.putLong("CheckUpdateTime", this.checkUpdateTime);

        editor.putString("SinaWeibo", this.sinaWeibo);
        editor.putString("TencentWeibo", this.tencentWeibo);
        editor.putBoolean("SinaInShared", this.sinaInShared);
        editor.putBoolean("TencentInShared", this.tencentInShared);

        editor.putInt("LastVisitNoteBookId", this.lastVisitNoteBookId);
        editor.putBoolean("ShowNewNoteGuide", this.showNewNoteGuide);
        editor.putBoolean("ShowNoteSlideGuide", this.showNoteSlideGuide);

        editor.putInt("CurViewMode", this.curViewMode);
        editor.putInt("CurNotesOrder", this.curNotesOrder);
        editor.putInt("CurBrushColorIndex", this.curBrushColorIndex);
        editor.putInt("CurBrushAlpha", this.curBrushAlpha);

        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    /**
     * Removes only stored keys and leaves the fields untouched, so a later persistSave writes the
     * in-memory values back. It also removes "CurrentUserId" and "AutoSync", which this class
     * never reads or writes.
     */
    public void clear(SharedPreferences prefers) {
        SharedPreferences.Editor editor = prefers.edit();

        editor.remove("CurrentUserId");
        editor.remove("AutoSync");
        editor.remove("BackgroundImagePath");
        editor.remove("ShowGuide");
        editor.remove("LockPassword");
        editor.remove("EnableLock");
        editor.remove("LockTryTimes");
        editor.remove("CheckUpdateTime");
        
        editor.remove("SinaWeibo");
        editor.remove("TencentWeibo");
        editor.remove("SinaInShared");
        editor.remove("TencentInShared");

        editor.remove("LastVisitNoteBookId");
        editor.remove("ShowNewNoteGuide");
        editor.remove("ShowNoteSlideGuide");

        editor.remove("CurViewMode");
        editor.remove("CurNotesOrder");
        editor.remove("CurBrushColorIndex");
        editor.remove("CurBrushAlpha");

        editor.commit();
    }
}
