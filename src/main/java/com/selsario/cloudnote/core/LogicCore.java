/*
 * Maps notebooks, notes, resources, members, sync state and queued operations between the model
 * objects and rows of a ContentProvider, through the ContentResolver of one Context held by a
 * single shared instance. Each read builds a projection whose column order must match the cursor
 * indexes passed to the model constructor, walks the cursor once and closes it. Deletes are soft
 * or hard: a row with a server id and a nonzero status gets status 0, which most list queries here
 * filter out, while any other row is removed outright. The state table is read through its first
 * row and updated without a filter. Operations are stored with their arguments serialized into a
 * blob and read back per user by status.
 */
package com.selsario.cloudnote.core;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.define.ContentProviderUris;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.model.Operation;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.model.State;
import com.selsario.cloudnote.util.HTMLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jsoup.nodes.Entities;

/**
 * call ContentProvider to database
 */
public class LogicCore {

    /**
     * delete all contents from database
     */
    public void deleteDB() {
        // Each delete passes a null selection, so every row of the table goes, the state row
        // included. Afterwards getState returns null and the getters fall back to false or -1
        // until createState runs again.
        context.getContentResolver().delete(ContentProviderUris.CONTENT_URI_NOTE, null, null);
        context.getContentResolver().delete(ContentProviderUris.CONTENT_URI_MEMBER, null, null);
        context.getContentResolver().delete(ContentProviderUris.CONTENT_URI_NOTEBOOK, null, null);
        context.getContentResolver().delete(ContentProviderUris.CONTENT_URI_OPERATION, null, null);
        context.getContentResolver().delete(ContentProviderUris.CONTENT_URI_RESOURCE, null, null);
        context.getContentResolver().delete(ContentProviderUris.CONTENT_URI_STATE, null, null);
    }

    /**
     * Inserts a state row from all four fields and returns its row id, parsed from the returned
     * Uri, or -1 when the insert gives no Uri. Nothing here stops a second row from being added,
     * and getState reads only the first row the cursor returns.
     */
    public long createState(State state) {
        ContentValues values = new ContentValues();
        values.put("sync", state.syncing);
        values.put("last_sync_time", state.lastSyncTime);
        values.put("current_user_id", state.curUserId);
        values.put("auto_sync", state.autoSync);
        Uri rowUri = context.getContentResolver().insert(
                ContentProviderUris.CONTENT_URI_STATE, values);
        // return row ID
        return rowUri != null ? ContentUris.parseId(rowUri) : -1L;
    }

    /**
     * Reads the first state row and turns the stored integer flags back into booleans, where any
     * nonzero value is true. Returns null when the table is empty, which is why every getter below
     * checks for null.
     */
    public State getState() {
        String[] projection = {"sync", "last_sync_time", "current_user_id", "auto_sync"};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_STATE, projection, null, null, null);
        State state = null;
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            // Cursor indexes follow the projection order: 0 sync, 1 last_sync_time, 2
            // current_user_id, 3 auto_sync.
            state = new State(cursor.getInt(0) != 0, cursor.getLong(1), cursor.getInt(2), cursor.getInt(3) == 0 ? false : true);
        }

        cursor.close();
        return state;
    }

    /**
     * Each of the four getters runs its own getState query and returns a fixed fallback when no
     * state row exists: false for the two flags, -1 for the time and the user id. A caller that
     * needs several fields pays one query per field.
     */
    public boolean getSyncState() {
        State state = getState();
        return state != null ? state.syncing : false;
    }

    public long getLastSyncTime() {
        State state = getState();
        return state != null ? state.lastSyncTime : -1;
    }

    public int getCurrentUserId() {
        State state = getState();
        // This -1 fallback also reaches createDefaultNoteBook, createNoteBook,
        // getNoteBookContainAllNote and insertOperation(Object...), which all take their user id
        // from here.
        return state != null ? state.curUserId : -1;
    }

    public boolean getAutoSyncState() {
        State state = getState();
        return state != null ? state.autoSync : false;
    }

    /**
     * Each of the four updaters passes a null selection, so it rewrites the column in every state
     * row. With no state row present nothing changes and no row is created, so createState has to
     * run first.
     */
    public void updateSyncState(boolean syncState) {
        ContentValues values = new ContentValues();
        // Booleans are stored as 1 or 0, and getState reads them back with a nonzero test.
        values.put("sync", (syncState ? 1 : 0));

        context.getContentResolver().update(ContentProviderUris.CONTENT_URI_STATE, values, null, null);
    }

    public void updateLastSyncTime(long lastSyncTime) {
        ContentValues values = new ContentValues();
        values.put("last_sync_time", lastSyncTime);

        context.getContentResolver().update(ContentProviderUris.CONTENT_URI_STATE, values, null, null);
    }

    public void updateCurrentUserId(int curUserId) {
        ContentValues values = new ContentValues();
        values.put("current_user_id", curUserId);

        context.getContentResolver().update(ContentProviderUris.CONTENT_URI_STATE, values, null, null);
    }

    public void updateAutoSyncState(boolean autoSync) {
        ContentValues values = new ContentValues();
        values.put("auto_sync", (autoSync ? 1 : 0));

        context.getContentResolver().update(ContentProviderUris.CONTENT_URI_STATE, values, null, null);
    }

    //根据用户ID,查询默认笔记本是否存在
    public boolean defaultNoteBookExists(int userId) {
        // The default notebook of a user is the row with default_note 1 and that member_id.
        String[] projection = {"id"};
        String whereClause = "default_note=? AND member_id=?";
        String[] whereArgs = new String[]{String.valueOf(1), String.valueOf(userId)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTEBOOK, projection, whereClause, whereArgs, null);

        // Exactly one row counts as existing. Zero rows gives false, and so do two default rows
        // for the same user.
        boolean bExists = (cursor.getCount() == 1);

        cursor.close();
        return bExists;
    }

    //根据用户ID,查询非默认且未删除的笔记本
    public ArrayList<NoteBook> getNoteBooks(final int userId) {
        ArrayList<NoteBook> arNotebooks = new ArrayList<NoteBook>();
        String[] projection = {"id", "notebook_id", "version", "member_id", "create_time", "modify_time", "name", "notebook_status", "seq_num"};
        // Only rows with default_note -1 and a status other than 0 are listed, so the default
        // notebook (default_note 1) and deleted notebooks are left out. searchByKeyword adds the
        // default notebook back by hand.
        String whereClause = "member_id=? AND default_note=? AND notebook_status!=?";
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(-1), String.valueOf(0)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTEBOOK, projection, whereClause, whereArgs, null);

        // The loop runs getCount times and moves one row on each pass, so each row is read once.
        // An empty result leaves the list empty.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            // The NoteBook constructor takes the columns as id, notebook_id, version, name (index
            // 6), create_time, modify_time, notebook_status, seq_num, and member_id (index 3)
            // last, not in projection order. Every NoteBook read below uses this same mapping.
            NoteBook notebook = new NoteBook(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(6),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(3));

            arNotebooks.add(notebook);
        }

        cursor.close();

        return arNotebooks;
    }

    //根据用户ID,查询未删除笔记本的ID
    public ArrayList<Integer> getNoteBookIds(final int userId) {
        ArrayList<Integer> arNotebookIds = new ArrayList<Integer>();
        String[] projection = {"id"};
        // No default_note filter applies here, unlike getNoteBooks(userId), so the default
        // notebook's id is listed together with the other notebooks that are not deleted.
        String whereClause = "member_id=? AND notebook_status!=?";
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(0)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTEBOOK, projection, whereClause, whereArgs, null);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();

            arNotebookIds.add(cursor.getInt(0));
        }

        cursor.close();

        return arNotebookIds;
    }

    //根据笔记本ID,查询未删除的笔记
    public ArrayList<Note> getNotes(final int notebookId) {
        ArrayList<Note> arNotes = new ArrayList<Note>();
        String[] projection = {"id", "note_id", "version", "notebook_id", "create_time", "modify_time", "favourite", "title", "content", "longitude", "latitude", "note_status", "seq_num"};
        // Status 0 marks deleted notes, so they are skipped. The list is sorted newest
        // modification first.
        String whereClause = "notebook_id=? AND note_status!=?";
        String[] whereArgs = new String[]{String.valueOf(notebookId), String.valueOf(0)};
        String sortOrder = "modify_time DESC";
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTE, projection, whereClause, whereArgs, sortOrder);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            // The Note constructor takes the thirteen columns in projection order: id, note_id,
            // version, notebook_id, the two times, favourite, title, content, longitude, latitude,
            // note_status, seq_num. Every Note read below uses this same mapping.
            Note note = new Note(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getDouble(9),
                    cursor.getDouble(10),
                    cursor.getInt(11),
                    cursor.getInt(12));

            arNotes.add(note);
        }

        cursor.close();

        return arNotes;
    }

    //根据笔记本ID,按指定顺序查询未删除的笔记
    public ArrayList<Note> getNotesWithOrder(final int notebookId, final int order) {
        ArrayList<Note> arNotes = new ArrayList<Note>();
        String[] projection = {"id", "note_id", "version", "notebook_id", "create_time", "modify_time", "favourite", "title", "content", "longitude", "latitude", "note_status", "seq_num"};
        String whereClause = "notebook_id=? AND note_status!=?";
        String[] whereArgs = new String[]{String.valueOf(notebookId), String.valueOf(0)};
        // Any order other than 1, such as 0 or 2, keeps this modify_time ordering.
        String sortOrder = "modify_time DESC";
        // 1: 按创建时间排序
        if (order == 1)
            sortOrder = "create_time DESC";

        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTE, projection, whereClause, whereArgs, sortOrder);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            Note note = new Note(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getDouble(9),
                    cursor.getDouble(10),
                    cursor.getInt(11),
                    cursor.getInt(12));

            arNotes.add(note);
        }

        cursor.close();

        return arNotes;
    }

    //获取笔记IDS
    public ArrayList<Integer> getNoteIds(final int notebookId) {
        ArrayList<Integer> arNotesId = new ArrayList<Integer>();
        String[] projection = {"id"};
        String whereClause = "notebook_id=? AND note_status!=?";
        String[] whereArgs = new String[]{String.valueOf(notebookId), String.valueOf(0)};
        // Uses the same filter and ordering as getNotes(notebookId) but fetches only the local id
        // column.
        String sortOrder = "modify_time DESC";
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTE, projection, whereClause, whereArgs, sortOrder);

        final int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToNext();
            arNotesId.add(cursor.getInt(0));
        }

        cursor.close();

        return arNotesId;
    }

    //获取笔记条目
    public int getNoteCount(final int notebookId) {
        int count = 0;
        String[] projection = {"id"};
        String whereClause = "notebook_id=? AND note_status!=?";
        String[] whereArgs = new String[]{String.valueOf(notebookId), String.valueOf(0)};
        String sortOrder = "modify_time DESC";
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTE, projection, whereClause, whereArgs, sortOrder);
        // Only the row count is used, so the sort order makes no difference to the result.
        count = cursor.getCount();
        cursor.close();

        return count;
    }

    public NoteBook getNoteBookContainAllNote() {
        // Builds an in-memory notebook labelled with the allNote string. It is never inserted. Its
        // local id -2 differs from the -1 the create paths use and from the positive row ids they
        // count as success, so callers can tell it apart.
        NoteBook allNotebook = new NoteBook(-2,
                -1,
                -1,
                context.getString(R.string.allNote),
                -1L,
                -1L,
                -1,
                -1,
                getCurrentUserId());

        return allNotebook;
    }

    //创建默认笔记本
    public boolean createDefaultNoteBook() {
        // The -1 local id is not written, and the provider assigns the row id. Server id, version,
        // status and seq_num start at -1, and member_id comes from the current state, so the state
        // row has to name the user before this runs.
        NoteBook notebook = new NoteBook(-1,
                -1,
                -1,
                context.getString(R.string.defaultFolder),
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                -1,
                -1,
                getCurrentUserId());
        // defaultNoteBookExists and getDefaultNoteBook look for this value of 1.
        notebook.defaultNoteBook = 1;

        ContentValues values = new ContentValues();
        values.put("notebook_id", notebook.notebookId);
        values.put("version", notebook.version);
        values.put("member_id", notebook.userId);
        values.put("create_time", notebook.createTime);
        values.put("modify_time", notebook.modifyTime);
        values.put("name", notebook.name);
        values.put("default_note", notebook.defaultNoteBook);
        values.put("notebook_status", notebook.status);
        values.put("seq_num", notebook.seqNum);
        Uri resultUri = context.getContentResolver().insert(ContentProviderUris.CONTENT_URI_NOTEBOOK, values);
        // A returned Uri counts as success only when its id parses to a value above 0. A null Uri
        // gives false.
        if (resultUri != null) {
            // return row id
            return ContentUris.parseId(resultUri) > 0 ? true : false;
        } else {
            return false;
        }
    }

    //获取默认笔记本
    public NoteBook getDefaultNoteBook(final int userId) {
        NoteBook notebook = null;

        String[] projection = {"id",
                "notebook_id",
                "version",
                "member_id",
                "create_time",
                "modify_time",
                "name",
                "notebook_status",
                "seq_num"};

        String whereClause = "default_note=? AND member_id=?";
        String[] whereArgs = new String[]{String.valueOf(1), String.valueOf(userId)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTEBOOK, projection, whereClause, whereArgs, null);

        // If a user has more than one default row, the first one the cursor returns is used.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            notebook = new NoteBook(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(6),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(3));
        }

        cursor.close();
        if (null != notebook) {
            // The stored name is replaced by the current defaultFolder string, so whatever name
            // the row holds is never shown for the default notebook.
            notebook.name = CloudNoteApp.getInstance().getString(R.string.defaultFolder);
        }
        return notebook;
    }

    //根据ID，获取笔记本
    public NoteBook getNoteBook(final int notebook) {
        NoteBook myNotebook = null;

        String[] projection = {"id",
                "notebook_id",
                "version",
                "member_id",
                "create_time",
                "modify_time",
                "name",
                "notebook_status",
                "seq_num"};

        // Looks up the local row id and returns the notebook whatever its status. deleteNoteBook
        // relies on this to remove an already soft-deleted notebook on a second call.
        String whereClause = "id=?";
        String[] whereArgs = new String[]{String.valueOf(notebook)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTEBOOK, projection, whereClause, whereArgs, null);

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            myNotebook = new NoteBook(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(6),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(3));
        }

        cursor.close();
        return myNotebook;
    }

    //根据服务器ID，获取笔记本
    public NoteBook getNoteBookByServerId(final int notebook) {
        NoteBook myNotebook = null;

        String[] projection = {"id",
                "notebook_id",
                "version",
                "member_id",
                "create_time",
                "modify_time",
                "name",
                "notebook_status",
                "seq_num"};

        // Matches the server-side notebook_id. With -1, any notebook not yet known to the server
        // can match, and the first row returned is used.
        String whereClause = "notebook_id=?";
        String[] whereArgs = new String[]{String.valueOf(notebook)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTEBOOK, projection, whereClause, whereArgs, null);

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            myNotebook = new NoteBook(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(6),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(3));
        }

        cursor.close();
        return myNotebook;
    }

    //笔记本重命名,成功True,失败false
    public boolean renameNoteBook(final int notebook, final String newName) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("name", newName);
        // A notebook the server doesn't know yet (server id -1) keeps status 3, the value
        // createNoteBook gives a new notebook; any other gets 4. Unlike createNoteBook, no
        // duplicate-name check is made.
        values.put("notebook_status", getNoteBook(notebook).notebookId == -1 ? 3 : 4);

        String whereClause = "id=" + notebook;

        // Returns true when any row matched. Only name and status change, so modify_time and
        // version keep their stored values.
        int rowsUpdated = context.getContentResolver().update(ContentProviderUris.CONTENT_URI_NOTEBOOK, values, whereClause, null);
        // 成功
        result = rowsUpdated > 0 ? true : false;

        return result;
    }

    //更新笔记本内容,成功True,失败false
    public boolean updateNoteBook(final NoteBook notebook) {
        boolean result = false;
        if (null != notebook) {

            ContentValues values = new ContentValues();
            // default_note is not written, so an update keeps the row's default flag whatever the
            // object holds. Every other column, status and member_id included, is overwritten from
            // the object.
            values.put("notebook_id", notebook.notebookId);
            values.put("version", notebook.version);
            values.put("member_id", notebook.userId);
            values.put("create_time", notebook.createTime);
            values.put("modify_time", notebook.modifyTime);
            values.put("name", notebook.name);
            values.put("notebook_status", notebook.status);
            values.put("seq_num", notebook.seqNum);

            // The row is chosen by the object's local id. An object whose id matches no row gives
            // false.
            String whereClause = "id=" + notebook.id;

            int rowsUpdated = context.getContentResolver().update(ContentProviderUris.CONTENT_URI_NOTEBOOK, values, whereClause, null);
            // 成功
            result = rowsUpdated > 0 ? true : false;
        }

        return result;
    }

    //更新
    public boolean updateUserIdInNoteBook(final int oldUser, final int newUser) {
        // Moves every notebook of oldUser to newUser in a single update. Their notes follow,
        // because notes point at notebooks by notebook_id and the user-wide note queries resolve
        // ownership through notebook.member_id. Returns false when oldUser owns no notebook.
        ContentValues values = new ContentValues();
        values.put("member_id", newUser);

        String whereClause = "member_id=" + oldUser;

        int rowsUpdated = context.getContentResolver().update(ContentProviderUris.CONTENT_URI_NOTEBOOK, values, whereClause, null);
        return (rowsUpdated > 0);
    }

    //删除笔记本
    public boolean deleteNoteBook(final int notebook) {
        boolean result = false;

        NoteBook myNotebook = getNoteBook(notebook);
        // An id that matches no notebook gives false and writes nothing.
        if (null != myNotebook) {

            // Soft delete happens when the server knows the notebook (notebook_id is not -1) and
            // it is not already at status 0. The row then stays in the table but drops out of the
            // lists that skip status 0. Otherwise the row is removed: a local-only notebook goes
            // at once, and a synced one goes on its second delete, when its status is already 0.
            if (myNotebook.notebookId != -1 //服务器id不是默认的
                    && myNotebook.status != 0) {
                ContentValues values = new ContentValues();
                values.put("notebook_status", 0);

                String whereClause = "id=" + notebook;

                int rowsUpdated = context.getContentResolver().update(ContentProviderUris.CONTENT_URI_NOTEBOOK, values, whereClause, null);
                // 成功
                result = rowsUpdated > 0 ? true : false;
            } else {
                String whereClause = "id=" + notebook;

                int rowsUpdated = context.getContentResolver().delete(ContentProviderUris.CONTENT_URI_NOTEBOOK, whereClause, null);
                // 成功
                result = rowsUpdated > 0 ? true : false;
            }
        }

        return result;
    }


    //创建笔记本
    public boolean createNoteBook(final String name) {
        // notebookExists checks names across every notebook in the table, of any user and any
        // status, deleted ones included. So a name cannot be used again until its row is
        // physically gone. The result is false both for a taken name and for a failed insert.
        boolean result = false;


        //检查同名
        if (!notebookExists(name)) {
            //创建笔记本
            NoteBook notebook = new NoteBook(-1,
                    -1,
                    -1,
                    name,
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    3,
                    -1,
                    getCurrentUserId());

            // Status 3 is the value renameNoteBook keeps for a notebook the server has not seen.
            // Server id, version and seq_num start at -1, and member_id is the current state's
            // user.
            ContentValues values = new ContentValues();
            values.put("notebook_id", notebook.notebookId);
            values.put("version", notebook.version);
            values.put("member_id", notebook.userId);
            values.put("create_time", notebook.createTime);
            values.put("modify_time", notebook.modifyTime);
            values.put("name", notebook.name);
            values.put("default_note", notebook.defaultNoteBook);
            values.put("notebook_status", notebook.status);
            values.put("seq_num", notebook.seqNum);

            // 成功返回新行ID信息
            Uri resultUri = context.getContentResolver().insert(ContentProviderUris.CONTENT_URI_NOTEBOOK, values);
            if (resultUri != null) {
                // return row id
                result = ContentUris.parseId(resultUri) > 0 ? true : false;
            }

        }

        return result;
    }

    /**
     * Inserts the object as given, with its own ids, status and default_note, and with no name
     * check. The object's local id is not written, and the new row id is not copied back into it.
     */
    public boolean createNoteBook(final NoteBook notebook) {
        boolean result = false;

        if (null != notebook) {
            //创建笔记本
            ContentValues values = new ContentValues();
            values.put("notebook_id", notebook.notebookId);
            values.put("version", notebook.version);
            values.put("member_id", notebook.userId);
            values.put("create_time", notebook.createTime);
            values.put("modify_time", notebook.modifyTime);
            values.put("name", notebook.name);
            values.put("default_note", notebook.defaultNoteBook);
            values.put("notebook_status", notebook.status);
            values.put("seq_num", notebook.seqNum);

            // 成功返回新行ID信息
            Uri resultUri = context.getContentResolver().insert(ContentProviderUris.CONTENT_URI_NOTEBOOK, values);
            if (resultUri != null) {
                // return row id
                result = ContentUris.parseId(resultUri) > 0 ? true : false;
            }

        }

        return result;
    }

    //检查名称，是否命名重复
    // true：存在，false：不存在
    public boolean notebookExists(final String notebook) {
        String[] projection = {"id"};
        String whereClause = "name=?";
        // The name is bound as an argument, so quotes in it are matched literally. A notebook of
        // any user and any status counts as a match.
        String[] whereArgs = new String[]{notebook};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTEBOOK, projection, whereClause, whereArgs, null);

        boolean bExists = (cursor.getCount() > 0);

        cursor.close();
        return bExists;
    }


    //根据ID，获取笔记
    public Note getNote(final int noteId) {
        Note note = null;

        String[] projection = {"id",
                "note_id",
                "version",
                "notebook_id",
                "create_time",
                "modify_time",
                "favourite",
                "title",
                "content",
                "longitude",
                "latitude",
                "note_status",
                "seq_num"};
        // Looks up the local id and returns the note whatever its status, deleted ones included.
        // deleteNote depends on this to finish a note that is already soft-deleted.
        String whereClause = "id=?";
        String[] whereArgs = new String[]{String.valueOf(noteId)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTE, projection, whereClause, whereArgs, null);

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            note = new Note(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getDouble(9),
                    cursor.getDouble(10),
                    cursor.getInt(11),
                    cursor.getInt(12));
        }

        cursor.close();

        return note;
    }

    public Note getNoteByServerId(final int noteId) {
        Note note = null;

        String[] projection = {"id",
                "note_id",
                "version",
                "notebook_id",
                "create_time",
                "modify_time",
                "favourite",
                "title",
                "content",
                "longitude",
                "latitude",
                "note_status",
                "seq_num"};
        // Matches the server note_id. With -1, any note not yet known to the server can match, and
        // the first row returned wins.
        String whereClause = "note_id=?";
        String[] whereArgs = new String[]{String.valueOf(noteId)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTE, projection, whereClause, whereArgs, null);

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            note = new Note(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getDouble(9),
                    cursor.getDouble(10),
                    cursor.getInt(11),
                    cursor.getInt(12));
        }

        cursor.close();

        return note;
    }

    //查询list
    public ArrayList<Note> getNotes(final int notebookId, final int status) {
        ArrayList<Note> arNotes = new ArrayList<Note>();
        String[] projection = {"id", "note_id", "version", "notebook_id", "create_time", "modify_time", "favourite", "title", "content", "longitude", "latitude", "note_status", "seq_num"};
        // Status must match exactly, unlike getNotes(notebookId), which excludes 0. Passing 0
        // lists a notebook's deleted notes.
        String whereClause = "notebook_id=? AND note_status=?";
        String[] whereArgs = new String[]{String.valueOf(notebookId), String.valueOf(status)};
        String sortOrder = "modify_time DESC";
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTE, projection, whereClause, whereArgs, sortOrder);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            Note note = new Note(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getDouble(9),
                    cursor.getDouble(10),
                    cursor.getInt(11),
                    cursor.getInt(12));

            arNotes.add(note);
        }

        cursor.close();

        return arNotes;
    }

    //修改内容
    public boolean modifyNote(final Note note) {
        boolean result = false;

        if (null != note) {
            ContentValues values = new ContentValues();
            // Every column except id is overwritten from the object, so callers must pass a fully
            // loaded note, such as one from getNote. modify_time is stored as given and not
            // refreshed here, and the modify_time ordering of the list queries depends on it.
            values.put("note_id", note.noteId);
            values.put("version", note.version);
            values.put("notebook_id", note.notebookId);
            values.put("create_time", note.createTime);
            values.put("modify_time", note.modifyTime);
            values.put("favourite", note.favourite);
            values.put("title", note.title);
            values.put("content", note.content);
            values.put("longitude", note.longitude);
            values.put("latitude", note.latitude);
            values.put("note_status", note.status);
            values.put("seq_num", note.seqNum);

            String whereClause = "id=" + note.id;

            int rowsUpdated = context.getContentResolver().update(ContentProviderUris.CONTENT_URI_NOTE, values, whereClause, null);
            // 返回受影响的行数
            result = rowsUpdated > 0 ? true : false;
        }

        return result;
    }

    //保存笔记
    public long createNote(final Note note) {
        // Returns the new local row id parsed from the result Uri, or -1 for a null note or a null
        // Uri. The note's own id field is neither written to the row nor updated afterwards.
        long rowId = -1L;

        if (null != note) {
            ContentValues values = new ContentValues();
            values.put("note_id", note.noteId);
            values.put("version", note.version);
            values.put("notebook_id", note.notebookId);
            values.put("create_time", note.createTime);
            values.put("modify_time", note.modifyTime);
            values.put("favourite", note.favourite);
            values.put("title", note.title);
            values.put("content", note.content);
            values.put("longitude", note.longitude);
            values.put("latitude", note.latitude);
            values.put("note_status", note.status);
            values.put("seq_num", note.seqNum);

            // 成功返回新行ID信息
            Uri resultUri = context.getContentResolver().insert(ContentProviderUris.CONTENT_URI_NOTE, values);
            if (resultUri != null) {
                // return row ID
                rowId = ContentUris.parseId(resultUri);

            }
        }

        return rowId;
    }

    //删除笔记
    public boolean deleteNote(final int noteId) {
        boolean result = false;

        Note note = getNote(noteId);
        if (null != note) {
            // The rule is the same as in deleteNoteBook. A note the server knows that is not yet
            // deleted gets status 0, and any other note, e.g. one with note_id -1 or one already
            // at 0, is removed.
            if (note.noteId != -1 && //服务器id不是默认的
                    note.status != 0) {
                ContentValues values = new ContentValues();
                values.put("note_status", 0);

                String whereClause = "id=" + noteId;

                int rowsUpdated = context.getContentResolver().update(ContentProviderUris.CONTENT_URI_NOTE, values, whereClause, null);
                // 成功
                result = rowsUpdated > 0 ? true : false;

            } else {
                String whereClause = "id=" + noteId;

                int rowsUpdated = context.getContentResolver().delete(ContentProviderUris.CONTENT_URI_NOTE, whereClause, null);
                // 成功
                result = rowsUpdated > 0 ? true : false;

                // Resources are handled only after a physical delete. getResources returns those
                // with nonzero status whose note_id equals this local id. deleteResource then
                // soft-deletes the ones the server knows and removes the rest. A note that was
                // only soft-deleted keeps its resources unchanged.
                if (result) {
                    // 删除关联资源
                    ArrayList<Resource> arResources = getResources(noteId);
                    for (Resource res : arResources) {
                        deleteResource(res);
                    }
                }

            }
        }

        return result;
    }


    //新资源,插入数据
    public long createResource(final Resource res) {
        // Returns the new row id parsed from the result Uri, or -1 when res is null or the insert
        // gives no Uri. The object's local id is not written.
        long rowId = -1L;

        if (null != res) {
            ContentValues values = new ContentValues();
            values.put("resource_id", res.resourceId);
            values.put("version", res.version);
            values.put("note_id", res.noteId);
            values.put("create_time", res.createTime);
            values.put("modify_time", res.modifyTime);
            values.put("path", res.path);
            values.put("name", res.name);
            values.put("resource_type", res.type);
            values.put("status", res.status);
            values.put("file_size", res.fileSize);

            // 成功返回新行ID信息
            Uri resultUri = context.getContentResolver().insert(ContentProviderUris.CONTENT_URI_RESOURCE, values);
            if (resultUri != null) {
                // return row ID
                rowId = ContentUris.parseId(resultUri);

            }

        }

        return rowId;
    }

    //查询笔记关联的资源
    public ArrayList<Resource> getResources(final int noteId) {
        ArrayList<Resource> arResources = new ArrayList<Resource>();

        String[] projection = {"id", "resource_id", "version", "note_id", "create_time", "modify_time", "path", "name", "resource_type", "status", "file_size"};
        // Skips status 0, the value deleteResource writes on a soft delete.
        String whereClause = "note_id=? AND status!=?";
        String[] whereArgs = new String[]{String.valueOf(noteId), String.valueOf(0)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_RESOURCE, projection, whereClause, whereArgs, null);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            // The Resource constructor takes note_id (index 3) before version (index 2). The
            // remaining columns follow projection order, and every Resource read below uses this
            // same mapping.
            Resource res = new Resource(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(3),
                    cursor.getInt(2),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getInt(9),
                    cursor.getInt(10));
            arResources.add(res);
        }

        cursor.close();

        return arResources;

    }

    //查询笔记关联的资源 Note.ID , Status
    public ArrayList<Resource> getResources(final int noteId, final int status) {
        ArrayList<Resource> arResources = new ArrayList<Resource>();

        String[] projection = {"id", "resource_id", "version", "note_id", "create_time", "modify_time", "path", "name", "resource_type", "status", "file_size"};
        // Status must match exactly. Passing 0 lists the deleted resources that
        // getResources(noteId) leaves out.
        String whereClause = "note_id=? AND status=?";
        String[] whereArgs = new String[]{String.valueOf(noteId), String.valueOf(status)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_RESOURCE, projection, whereClause, whereArgs, null);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            Resource res = new Resource(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(3),
                    cursor.getInt(2),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getInt(9),
                    cursor.getInt(10));
            arResources.add(res);
        }

        cursor.close();

        return arResources;

    }

    public Resource getResource(final int resourceId) {
        Resource resource = null;
        String[] projection = {"id", "resource_id", "version", "note_id", "create_time", "modify_time", "path", "name", "resource_type", "status", "file_size"};
        // Looks up the local id and returns the resource whatever its status.
        String whereClause = "id=?";
        String[] whereArgs = new String[]{String.valueOf(resourceId)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_RESOURCE, projection, whereClause, whereArgs, null);

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            resource = new Resource(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(3),
                    cursor.getInt(2),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getInt(9),
                    cursor.getInt(10));
        }

        cursor.close();
        return resource;
    }

    public Resource getResourceByResPath(final String resPath) {
        Resource resource = null;
        String[] projection = {"id", "resource_id", "version", "note_id", "create_time", "modify_time", "path", "name", "resource_type", "status", "file_size"};
        // Matches the stored path exactly. When several rows share a path, the first one returned
        // is used.
        String whereClause = "path=?";
        String[] whereArgs = new String[]{resPath};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_RESOURCE, projection, whereClause, whereArgs, null);

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            resource = new Resource(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(3),
                    cursor.getInt(2),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getInt(9),
                    cursor.getInt(10));
        }

        cursor.close();
        return resource;
    }

    public Resource getResourceByServerId(final int resourceId) {
        Resource resource = null;
        String[] projection = {"id", "resource_id", "version", "note_id", "create_time", "modify_time", "path", "name", "resource_type", "status", "file_size"};
        // Matches the server resource_id. With -1, any resource not yet known to the server can
        // match.
        String whereClause = "resource_id=?";
        String[] whereArgs = new String[]{String.valueOf(resourceId)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_RESOURCE, projection, whereClause, whereArgs, null);

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            resource = new Resource(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(3),
                    cursor.getInt(2),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getInt(9),
                    cursor.getInt(10));
        }

        cursor.close();
        return resource;
    }

    //更新资源
    public boolean updateResource(final Resource res) {
        boolean result = false;

        if (null != res) {
            ContentValues values = new ContentValues();
            // Every column except id is written from the object, so a partly filled Resource
            // overwrites the stored values.
            values.put("resource_id", res.resourceId);
            values.put("version", res.version);
            values.put("note_id", res.noteId);
            values.put("create_time", res.createTime);
            values.put("modify_time", res.modifyTime);
            values.put("path", res.path);
            values.put("name", res.name);
            values.put("resource_type", res.type);
            values.put("status", res.status);
            values.put("file_size", res.fileSize);

            String whereClause = "id=" + res.id;

            int rowsUpdated = context.getContentResolver().update(ContentProviderUris.CONTENT_URI_RESOURCE, values, whereClause, null);
            // 成功
            result = rowsUpdated > 0 ? true : false;

        }

        return result;
    }

    //删除资源
    public boolean deleteResource(final Resource res) {
        boolean result = false;

        if (null != res) {
            // A resource with a server id and nonzero status is soft-deleted to status 0. Any
            // other, such as one never uploaded (resource_id -1) or one already at 0, has its row
            // removed. Both branches pick the row by res.id, so the object must carry its local
            // id.
            if (res.resourceId != -1 && //服务器id不是默认的
                    res.status != 0) {
                ContentValues values = new ContentValues();
                values.put("status", 0);

                String whereClause = "id=" + res.id;

                int rowsUpdated = context.getContentResolver().update(ContentProviderUris.CONTENT_URI_RESOURCE, values, whereClause, null);
                // 成功
                result = rowsUpdated > 0 ? true : false;

            } else {
                String whereClause = "id=" + res.id;

                int rowsUpdated = context.getContentResolver().delete(ContentProviderUris.CONTENT_URI_RESOURCE, whereClause, null);
                // 成功
                result = rowsUpdated > 0 ? true : false;

            }
        }

        return result;
    }


    //用户ID
    public Member getMember(final int memId) {
        Member mem = null;

        String[] projection = {"id", "user_id", "email", "token", "nickname", "synversion"};

        // Looks up the local row id. getMemberByUserId searches the user_id column instead.
        String whereClause = "id=?";
        String[] whereArgs = new String[]{String.valueOf(memId)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_MEMBER, projection, whereClause, whereArgs, null);

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            // The Member constructor takes the six columns in projection order.
            mem = new Member(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getInt(5));
        }

        cursor.close();
        return mem;
    }

    //更新
    public boolean updateMember(final Member mem) {
        boolean result = false;

        if (null != mem) {
            ContentValues values = new ContentValues();
            // Every column except id is written, token and synversion included.
            values.put("user_id", mem.userId);
            values.put("email", mem.email);
            values.put("token", mem.token);
            values.put("nickname", mem.nickName);
            values.put("synversion", mem.synVersion);

            String whereClause = "id=" + mem.id;

            int rowsUpdated = context.getContentResolver().update(ContentProviderUris.CONTENT_URI_MEMBER, values, whereClause, null);
            // 成功
            result = rowsUpdated > 0 ? true : false;

        }

        return result;
    }

    //创建
    public long createMember(final Member mem) {
        // Returns the new row id or -1. Nothing checks for an existing row with the same user_id,
        // and if two exist, getMemberByUserId returns the first match.
        long rowId = -1L;

        if (null != mem) {
            ContentValues value = new ContentValues();
            value.put("user_id", mem.userId);
            value.put("email", mem.email);
            value.put("token", mem.token);
            value.put("nickname", mem.nickName);
            value.put("synversion", mem.synVersion);

            // 成功返回新行ID信息
            Uri resultUri = context.getContentResolver().insert(ContentProviderUris.CONTENT_URI_MEMBER, value);
            if (resultUri != null) {
                // return row ID
                rowId = ContentUris.parseId(resultUri);

            }
        }

        return rowId;
    }

    //根据USERID，用户ID
    public Member getMemberByUserId(final int userId) {
        Member mem = null;

        String[] projection = {"id", "user_id", "email", "token", "nickname", "synversion"};

        // Matches the user_id column, not the local row id that getMember uses.
        String whereClause = "user_id=?";
        String[] whereArgs = new String[]{String.valueOf(userId)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_MEMBER, projection, whereClause, whereArgs, null);

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            mem = new Member(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getInt(5));
        }

        cursor.close();
        return mem;
    }

    //根据内容查询笔记,@VVV 绑定关键字
    public ArrayList<Note> searchByKeyword(int userId, final String keyWord) {
        ArrayList<Note> arNotes = new ArrayList<Note>();
        ArrayList<NoteBook> arNoteBooks = getNoteBooks(userId);
        // getNoteBooks(userId) leaves out the default notebook, so it is appended here so that its
        // notes are searched too.
        arNoteBooks.add(getDefaultNoteBook(userId));
        // The keyword in the text, ignoring ASCII case as LIKE does
        Pattern inText = Pattern.compile(Pattern.quote(keyWord), Pattern.CASE_INSENSITIVE);

        for (NoteBook item : arNoteBooks) {

            String[] projection = {"id", "note_id", "version", "notebook_id", "create_time", "modify_time", "favourite", "title", "content", "longitude", "latitude", "note_status", "seq_num"};
            // The keyword binds to @VVV by position. SQLite numbers the first ? as parameter 1,
            // @VVV as 2 and the last ? as 3, so whereArgs must stay in the order notebook id,
            // keyword, status. Notes deleted as status 0 are left out, as getNotes does.
            // Only content is searched. LIKE also matches the note's markup, and % or _ act as
            // wildcards, so a row is kept below only when the note's text holds the keyword.
            String whereClause = "notebook_id=? AND content like '%' || @VVV || '%' AND note_status!=?";
            // Entities.escape turns characters such as & or < into entities, so "a&b" is looked up
            // as "a&amp;b", the form it takes in stored markup. The text check below tests the raw
            // keyword instead.
            String[] whereArgs = new String[]{String.valueOf(item.id), Entities.escape(keyWord), String.valueOf(0)};
            Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTE, projection, whereClause, whereArgs, null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                Note note = new Note(cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        cursor.getLong(4),
                        cursor.getLong(5),
                        cursor.getInt(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getDouble(9),
                        cursor.getDouble(10),
                        cursor.getInt(11),
                        cursor.getInt(12));

                // HTMLUtil.parse gives the text that is checked. Pattern.quote makes the keyword
                // literal, so "c++" matches only that exact text. Results are grouped by notebook
                // in list order, and each group follows the provider's order because no sort is
                // given.
                if (inText.matcher(HTMLUtil.parse(note.content)).find())
                    arNotes.add(note);
            }

            cursor.close();

        }

        return arNotes;

    }


    //异常操作，插入数据库，方便同步
    public Operation insertOperation(Object... params) {
        // params[0] must be the function name as a String, and the remaining values are the call's
        // arguments. For insertOperation("upload", 5, "x"), paramsCount is 2, paramsType is
        // {Integer.class, String.class} and paramsValue is {5, "x"}. Primitive arguments arrive
        // boxed, so the wrapper class is recorded, and a null argument makes getClass() throw
        // NullPointerException.
        Operation.Param funcParam = new Operation.Param();
        funcParam.paramsCount = params.length - 1;

        funcParam.paramsType = new Class[funcParam.paramsCount];
        funcParam.paramsValue = new Object[funcParam.paramsCount];
        for (int index = 0; index < funcParam.paramsCount; ++index) {
            funcParam.paramsType[index] = params[index + 1].getClass();
            funcParam.paramsValue[index] = params[index + 1];
        }
        // The operation starts with id -1, an empty request id, the current state's user and
        // status FAIL, which is the status getFailOperation selects.
        Operation currentOpt = new Operation(-1,
                getCurrentUserId(),
                "",
                (String) params[0],
                funcParam,
                Operation.FAIL);

        // Returns null when the row could not be stored. Either way the object keeps id -1,
        // because the new row id is not copied back. updateOperation and deleteOperation therefore
        // need the copy loaded by getFailOperation.
        if (!insertOperation(currentOpt)) {
            currentOpt = null;
        }
        return currentOpt;
    }


    //失败操作,根据用户，查询出队列，执行重新执行
    public ArrayList<Operation> getFailOperation(final int userId) {
        ArrayList<Operation> arOpt = new ArrayList<Operation>();

        String[] projection = {"id", "user_id", "request_id", "function", "params", "status"};

        String whereClause = "user_id=? AND status=?";
        // Only rows of this user with status FAIL come back, in the provider's order.
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(Operation.FAIL)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_OPERATION, projection, whereClause, whereArgs, null);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();

            Operation.Param p = null;
            // params is read back by Java deserialization as an Operation.Param. If the blob
            // cannot be read or its class is missing, p stays null and the row is skipped, but it
            // is not removed, so it stays in the table.
            try {
                byte[] bytes = cursor.getBlob(4);
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                p = (Operation.Param) ois.readObject();
            } catch (StreamCorruptedException e) {

            } catch (IOException e) {

            } catch (ClassNotFoundException e) {
            }
            if (null != p) {
                // The Operation constructor takes the columns in projection order, with the
                // deserialized Param in place of column 4.
                Operation opt = new Operation(cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        p,
                        cursor.getInt(5));

                arOpt.add(opt);
            }
        }

        cursor.close();

        return arOpt;

    }

    //操作数据库,插入Operation
    public boolean insertOperation(final Operation operation) {
        boolean result = false;

        if (null != operation) {
            ContentValues values = new ContentValues();
            values.put("user_id", operation.userId);
            values.put("request_id", operation.requestId);
            values.put("function", operation.function);
            values.put("status", operation.status);

            // params is stored as a Java-serialized blob, the format getFailOperation reads back.
            // Operation.Param and each argument value have to be Serializable. Otherwise
            // writeObject throws NotSerializableException, an IOException that the catch below
            // handles.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(bos);
                oos.writeObject(operation.params);
            } catch (IOException e) {
            }
            values.put("params", bos.toByteArray());

            // 成功返回新行ID信息
            Uri resultUri = context.getContentResolver().insert(ContentProviderUris.CONTENT_URI_OPERATION, values);
            // Success needs a positive parsed row id. The id is not written back into the
            // operation.
            if (resultUri != null) {
                // return row ID
                result = ContentUris.parseId(resultUri) > 0 ? true : false;

            }
        }

        return result;
    }

    //操作数据库,更新Operation
    public boolean updateOperation(final Operation operation) {
        boolean result = false;

        if (null != operation) {
            ContentValues values = new ContentValues();
            values.put("user_id", operation.userId);
            values.put("request_id", operation.requestId);
            values.put("function", operation.function);
            values.put("status", operation.status);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(bos);
                oos.writeObject(operation.params);
            } catch (IOException e) {
            }
            values.put("params", bos.toByteArray());

            // The row is chosen by the operation's local id, as loaded by getFailOperation. Every
            // column but id is rewritten, params included.
            String whereClause = "id=" + operation.id;

            int rowsUpdated = context.getContentResolver().update(ContentProviderUris.CONTENT_URI_OPERATION, values, whereClause, null);
            // 成功
            result = rowsUpdated > 0 ? true : false;
        }

        return result;
    }

    //操作数据库,删除Operation
    public boolean deleteOperation(final Operation operation) {
        boolean result = false;

        if (null != operation) {

            // Removes the row by local id. Returns false when no row has that id.
            String whereClause = "id=" + operation.id;

            int rowsUpdated = context.getContentResolver().delete(ContentProviderUris.CONTENT_URI_OPERATION, whereClause, null);
            // 成功
            result = rowsUpdated > 0 ? true : false;
        }

        return result;
    }


    //获取大于版本号，笔记本
    //查询list
    public ArrayList<NoteBook> getNoteBookAboveVesion(int userId, int version) {
        ArrayList<NoteBook> arNotebooks = new ArrayList<NoteBook>();

        String[] projection = {"id",
                "notebook_id",
                "version",
                "member_id",
                "create_time",
                "modify_time",
                "name",
                "notebook_status",
                "seq_num"};
        // The comparison is strict: with version 5, only rows at 6 and above come back. No status
        // or default filter applies, so deleted and default notebooks are included.
        String whereClause = "member_id=? AND version>?";
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(version)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTEBOOK, projection, whereClause, whereArgs, null);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            NoteBook notebook = new NoteBook(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(6),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(3));

            arNotebooks.add(notebook);
        }

        cursor.close();

        return arNotebooks;
    }


    //查询指定状态的笔记本
    public ArrayList<NoteBook> getNoteBooks(int userId, int status) {
        ArrayList<NoteBook> arNotebooks = new ArrayList<NoteBook>();

        String[] projection = {"id",
                "notebook_id",
                "version",
                "member_id",
                "create_time",
                "modify_time",
                "name",
                "notebook_status",
                "seq_num"};
        // Status must match exactly, and default notebooks are included, unlike
        // getNoteBooks(userId). Passing 0 lists the user's deleted notebooks.
        String whereClause = "member_id=? AND notebook_status=?";
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(status)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTEBOOK, projection, whereClause, whereArgs, null);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            NoteBook notebook = new NoteBook(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(6),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(3));

            arNotebooks.add(notebook);
        }

        cursor.close();

        return arNotebooks;
    }

    //查询用户的全部笔记本
    public ArrayList<NoteBook> getAllNoteBooks(int userId) {
        ArrayList<NoteBook> arNotebooks = new ArrayList<NoteBook>();

        String[] projection = {"id",
                "notebook_id",
                "version",
                "member_id",
                "create_time",
                "modify_time",
                "name",
                "notebook_status",
                "seq_num"};
        // Lists every notebook of the user, default and deleted ones included, whatever the
        // status.
        String whereClause = "member_id=?";
        String[] whereArgs = new String[]{String.valueOf(userId)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTEBOOK, projection, whereClause, whereArgs, null);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            NoteBook notebook = new NoteBook(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(6),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(3));

            arNotebooks.add(notebook);
        }

        cursor.close();

        return arNotebooks;

    }


    //查询list
    public ArrayList<Note> getNotesAllStatus(final int notebookId) {
        ArrayList<Note> arNotes = new ArrayList<Note>();
        String[] projection = {"id", "note_id", "version", "notebook_id", "create_time", "modify_time", "favourite", "title", "content", "longitude", "latitude", "note_status", "seq_num"};
        // Deleted notes are included as well, newest modification first.
        String whereClause = "notebook_id=?";
        String[] whereArgs = new String[]{String.valueOf(notebookId)};
        String sortOrder = "modify_time DESC";
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTE, projection, whereClause, whereArgs, sortOrder);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            Note note = new Note(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getDouble(9),
                    cursor.getDouble(10),
                    cursor.getInt(11),
                    cursor.getInt(12));

            arNotes.add(note);
        }

        cursor.close();

        return arNotes;
    }

    //查询笔记关联的资源
    public ArrayList<Resource> getAllResources(final int noteId) {
        ArrayList<Resource> arResources = new ArrayList<Resource>();

        String[] projection = {"id", "resource_id", "version", "note_id", "create_time", "modify_time", "path", "name", "resource_type", "status", "file_size"};
        // Includes the status 0 rows that getResources(noteId) skips.
        String whereClause = "note_id=?";
        String[] whereArgs = new String[]{String.valueOf(noteId)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_RESOURCE, projection, whereClause, whereArgs, null);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            Resource res = new Resource(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(3),
                    cursor.getInt(2),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getInt(9),
                    cursor.getInt(10));
            arResources.add(res);
        }

        cursor.close();

        return arResources;
    }


    public ArrayList<Note> getAllNotes(int userId) {
        ArrayList<Note> arNotes = new ArrayList<Note>();
        String[] projection = {"id", "note_id", "version",
                "notebook_id", "create_time", "modify_time",
                "favourite", "title", "content", "longitude",
                "latitude", "note_status", "seq_num"};
        // The subquery names the notebook table directly. Only notes with nonzero status in the
        // user's notebooks with nonzero status come back, from every such notebook at once, the
        // default one included.
        String whereClause = "note_status!=0 AND notebook_id IN (SELECT "
                + "id FROM notebook"
                + " WHERE member_id=? AND notebook_status!=0)";
        String[] whereArgs = new String[]{String.valueOf(userId)};
        String sortOrder = "modify_time DESC";
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTE, projection, whereClause, whereArgs, sortOrder);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            Note note = new Note(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getDouble(9),
                    cursor.getDouble(10),
                    cursor.getInt(11),
                    cursor.getInt(12));

            arNotes.add(note);
        }

        cursor.close();

        return arNotes;
    }

    //查询list
    public ArrayList<Note> getAllNotesWithOrder(int userId, final int order) {
        ArrayList<Note> arNotes = new ArrayList<Note>();
        String[] projection = {"id", "note_id", "version",
                "notebook_id", "create_time", "modify_time",
                "favourite", "title", "content", "longitude",
                "latitude", "note_status", "seq_num"};
        String whereClause = "note_status!=0 AND notebook_id IN (SELECT "
                + "id FROM notebook"
                + " WHERE member_id=? AND notebook_status!=0)";
        String[] whereArgs = new String[]{String.valueOf(userId)};
        // An order of 1 sorts by create_time, and any other value by modify_time, as in
        // getNotesWithOrder.
        String sortOrder = "modify_time DESC";
        // 1: 按创建时间排序
        if (order == 1)
            sortOrder = "create_time DESC";

        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTE, projection, whereClause, whereArgs, sortOrder);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            Note note = new Note(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getDouble(9),
                    cursor.getDouble(10),
                    cursor.getInt(11),
                    cursor.getInt(12));

            arNotes.add(note);
        }

        cursor.close();

        return arNotes;
    }

    //查询笔记条目
    public int getTotalNoteCount(int userId) {
        int totalCount = 0;
        String[] projection = {"id"};
        // Uses the same filter as getAllNotes, so for the same user and the same data the count
        // equals that list's size.
        String whereClause = "note_status!=0 AND notebook_id IN (SELECT "
                + "id FROM notebook"
                + " WHERE member_id=? AND notebook_status!=0)";
        String[] whereArgs = new String[]{String.valueOf(userId)};
        Cursor cursor = context.getContentResolver().query(ContentProviderUris.CONTENT_URI_NOTE, projection, whereClause, whereArgs, null);
        totalCount = cursor.getCount();
        cursor.close();

        return totalCount;
    }

    /**
     * The constructor is private, so getInstance is the only way to get an instance. The context
     * is taken once, when the class initializes, from whatever CloudNoteApp.getInstance() returns
     * at that moment.
     */
    private LogicCore() {
        context = CloudNoteApp.getInstance();
    }

    //单例模式
    private static final LogicCore instance = new LogicCore();

    /**
     * Returns the instance created eagerly during class initialization, which happens once, before
     * the first call returns.
     */
    public static LogicCore getInstance() {
        return instance;
    }

    /**
     * Holds the Context whose ContentResolver and string resources every method uses. Only the
     * constructor sets it.
     */
    private Context context;
}
