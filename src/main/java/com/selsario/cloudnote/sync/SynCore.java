/*
 * Runs a two-way sync between the local store (through LogicCore) and the server (through
 * ApiCaller) for the current member. sync first replays stored failed operations, then pulls
 * server changes newer than the member's synVersion into local notebooks, notes and resources,
 * then pushes local rows grouped by status: adds, renames, moves and edits, resource uploads, and
 * finally deletes. Each push step reloads the member, feeds every successful server reply's
 * version back into synVersion so later calls send the newest one, and saves the member when it
 * finishes.
 */
package com.selsario.cloudnote.sync;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.define.ResourceType;
import com.selsario.cloudnote.editor.io.ResourceHtmlProcess;
import com.selsario.cloudnote.exception.ServiceException;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.model.Operation;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.FITLog;
import com.selsario.cloudnote.util.FileUtil;
import com.selsario.cloudnote.util.NetUtil;
import com.selsario.cloudnote.util.RandomTools;
import com.selsario.cloudnote.web.ApiCaller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ClientConnectionManager;

public class SynCore {
    /**
     * Eagerly created single instance; the class keeps no fields of its own, and all sync state
     * lives in the local store.
     */
    private final static SynCore instance = new SynCore();

    public static SynCore getInstance() {
        return instance;
    }

    /**
     * Runs every step in a fixed order on the calling thread, reporting rough percentages to the
     * callback between steps. The order matters: notebooks are added before notes so new notes can
     * refer to a notebook's server id, notes before resources for the same reason, and deletes run
     * last from resources up to notebooks.
     */
    public void sync(NotificationCallback callback) {
        try {
            callback.notifyProgress(0);

            LogicCore.getInstance().updateSyncState(true);
            // The last-sync time is stamped at the start, so it is set even if a later step
            // throws.
            LogicCore.getInstance().updateLastSyncTime(System.currentTimeMillis());

            // Failed operations are replayed before the pull, so their effects are on the server
            // before synAll reads its changes.
            commitFailOperation();

            callback.notifyProgress(7);
            synall();
            callback.notifyProgress(14);
            addNoteBook();
            callback.notifyProgress(21);
            renameNoteBook();
            callback.notifyProgress(28);
            addNote();
            callback.notifyProgress(35);
            moveNote();
            callback.notifyProgress(42);
            modifyNote();
            callback.notifyProgress(49);
            moveAndModifyNote();
            callback.notifyProgress(56);
            addResource();
            callback.notifyProgress(63);
            modifyNote();
            callback.notifyProgress(70);
            deleteResource();
            callback.notifyProgress(77);
            deleteNote();
            callback.notifyProgress(84);
            deleteNoteBook();
            callback.notifyProgress(100);
        } catch(ServiceException e) {
            FITLog.log(e.getMessage());
            throw e;
        }finally {
            // Clears the sync flag on success and on any exception, so a failed run never leaves
            // the state set to syncing.
            LogicCore.getInstance().updateSyncState(false);
        }
    }

    /**
     * Replays queued operations by reflection: the stored function name and parameter types select
     * a declared ApiCaller method, which is then invoked with the stored values.
     */
    private void commitFailOperation() {
        Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
        ArrayList<Operation> operations = LogicCore.getInstance().getFailOperation(mem.id);
        for (Operation oper : operations) {
            try {
                Method method = ApiCaller.class.getDeclaredMethod(oper.function, oper.params.paramsType);
                method.invoke(this, oper.params.paramsValue);
            } catch (Exception e) {
            } finally {
                // Deleting in finally means each stored operation is tried once only; it is
                // removed whether or not the call succeeded.
                LogicCore.getInstance().deleteOperation(oper);
            }
        }
    }

    /**
     * Pulls all server changes after the member's synVersion. A null reply skips the pull and
     * leaves the stored member unchanged.
     */
    private void synall() {
        Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
        HashMap<String, Object> synData = ApiCaller.synAll(mem.token, mem.synVersion);
        if(synData != null) {
            List<Object> notes, notebooks, resources;
            notes = (List<Object>) synData.get("note");
            notebooks = (List<Object>) synData.get("notebook");
            resources = (List<Object>) synData.get("resource");
            // The new version is set before achieveResource, so resource downloads ask for the
            // version the server just returned; updateMember then saves it.
            mem.synVersion = (Integer) synData.get("synversion");
            // Notebooks go first and notes second because achieveNote maps each note through
            // getNoteBookByServerId, and achieveResource in turn maps through getNoteByServerId.
            achieveNoteBook(notebooks, mem.id);
            achieveNote(notes);
            achieveResource(resources, mem.token, mem.synVersion);
            LogicCore.getInstance().updateMember(mem);
        }
    }

    /**
     * Applies server notebooks to local rows: the default notebook is matched by the user's local
     * default rather than by server id, and every other notebook is matched by server id.
     */
    private void achieveNoteBook(List<Object> notebooks, int userId){
        if (notebooks != null) {
            for (Object obj : notebooks) {
                NoteBook notebook = (NoteBook) obj;
                notebook.userId = userId;
                // With no local default notebook, the server's default is ignored.
                if (notebook.defaultNoteBook == 1) {
                    NoteBook defaultNoteBook = LogicCore.getInstance().getDefaultNoteBook(userId);
                    if(defaultNoteBook != null) {
                        notebook.id = defaultNoteBook.id;
                        // The default notebook always gets the localized default-folder name,
                        // whatever name the server sent.
                        notebook.name = CloudNoteApp.getInstance().getString(R.string.defaultFolder);
                        notebook.userId = userId;
                        // A local default with status -1 keeps the status the server sent;
                        // otherwise it is stored with status 1.
                        if (defaultNoteBook.status != -1) {
                            notebook.status = 1;
                        }
                        LogicCore.getInstance().updateNoteBook(notebook);
                    }
                } else {
                    NoteBook localNoteBook = LogicCore.getInstance().getNoteBookByServerId(notebook.notebookId);
                    // Server status 0 is a deletion; a deletion for a notebook with no local row
                    // is simply skipped.
                    if (notebook.status == 0) {
                        // 对方删除未与本地冲突,直接删除本地记录
                        if (localNoteBook != null) {
                            LogicCore.getInstance().deleteNoteBook(localNoteBook.id);
                        }
                    } else {
                        if (localNoteBook == null) {
                            notebook.userId = userId;
                            notebook.status = 1;
                            LogicCore.getInstance().createNoteBook(notebook);
                        } else {
                            // The server's fields replace the local row but keep its local id and
                            // user id, and status is set to 1 whatever the local row held.
                            notebook.id = localNoteBook.id;
                            notebook.userId = localNoteBook.userId;
                            notebook.status = 1;
                            LogicCore.getInstance().updateNoteBook(notebook);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies server notes. A note whose server notebook has no local row is skipped, and
     * otherwise its notebookId is swapped from the server id to the local id before saving.
     */
    private void achieveNote(List<Object> notes) {
        if (notes != null) {
            for(Object obj : notes) {
                Note note = (Note)obj;
                NoteBook notebook = LogicCore.getInstance().getNoteBookByServerId(note.notebookId);
                if(notebook == null) {
                    continue;
                } else {
                    note.notebookId = notebook.id;
                }
                Note localNote = LogicCore.getInstance().getNoteByServerId(note.noteId);
                if (note.status == 0) {
                    // 对方删除未与本地冲突,直接删除本地记录
                    if (localNote != null) {
                        LogicCore.getInstance().deleteNote(localNote.id);
                    }
                } else {
                    if (localNote == null) {
                        // New notes are stored with the status the server sent, not forced to 1.
                        LogicCore.getInstance().createNote(note);
                    } else {
                        // A local note still at status 2 keeps its edits by prepending its
                        // content: local "A" and server "B" are stored as "AB".
                        if (localNote.status == 2) {
                            note.content = localNote.content + note.content;
                        }
                        note.id = localNote.id;
                        // The local status is kept, so a pending local change is still picked up
                        // by the push steps later in the same sync.
                        note.status = localNote.status;
                        LogicCore.getInstance().modifyNote(note);
                    }
                }
            }
        }
    }

    /**
     * Applies server resources, mapping each to its local note (skipped if none), choosing a local
     * file path for new ones, and downloading the file only for image types.
     */
    private void achieveResource(List<Object> resources, String token, int version){
        if (resources != null) {
            for (Object obj : resources) {
                Resource resource = (Resource) obj;
                Note note = LogicCore.getInstance().getNoteByServerId(resource.noteId);
                if (note == null) {
                    continue;
                } else {
                    resource.noteId = note.id;
                }
                Resource localResource = LogicCore.getInstance().getResourceByServerId(resource.resourceId);
                if (resource.status == 0) {
                    // 对方删除未与本地冲突,直接删除本地记录
                    if (localResource != null) {
                        LogicCore.getInstance().deleteResource(localResource);
                    }
                } else {
                    if (!ResourceType.isImage(resource.type)) {
                        // Non-image resources are stored with status 7 and are never downloaded
                        // below.
                        resource.status = 7;
                    }
                    if (localResource == null) {
                        // A missing or empty name, or one whose path would land outside the
                        // resource folder, gets a millisecond-timestamp file name instead.
                        if (resource.name == null || resource.name.equals("") || !isInResourceFolder(resource.name)) {
                            resource.path = CloudNoteApp.getInstance().resourcePath + System.currentTimeMillis();
                        } else {
                            File file = new File(CloudNoteApp.getInstance().resourcePath + resource.name);
                            if (file.exists()) {
                                // An existing file of the same name is not overwritten; the
                                // timestamp is prefixed, so with resourcePath "/res/", name
                                // "a.png" and time 123 the path becomes "/res/123a.png".
                                resource.path = CloudNoteApp.getInstance().resourcePath + System.currentTimeMillis() + resource.name;
                            } else {
                                resource.path = CloudNoteApp.getInstance().resourcePath + resource.name;
                            }
                        }
                        LogicCore.getInstance().createResource(resource);
                    } else {
                        resource.id = localResource.id;
                        // Existing resources keep their local path, so a re-download overwrites
                        // the same file.
                        resource.path = localResource.path;
                        LogicCore.getInstance().updateResource(resource);
                    }
                    if (ResourceType.isImage(resource.type)) {
                        // A null reply leaves the row saved without file content; the connection
                        // manager is shut down after each copy.
                        NetUtil.Response result = ApiCaller.getResource(token, RandomTools.getRandomStr(32), version, resource.resourceId);
                        if(result != null) {
                            InputStream is = result.getInputStream();
                            FileUtil.copyFile(is, resource.path);
                            ClientConnectionManager cm = result.getClientConnectionManager();
                            cm.shutdown();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports whether resourcePath plus name, once canonicalized, still lies under the resource
     * folder; a name such as "../x" resolves outside it and yields false.
     */
    private static boolean isInResourceFolder(String name) {
        String base = CloudNoteApp.getInstance().resourcePath;
        try {
            String basePath = new File(base).getCanonicalPath();
            // The trailing separator stops a sibling folder such as "/resX" from passing a prefix
            // check against "/res".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String filePath = new File(base + name).getCanonicalPath();
            return filePath.startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside, which sends the caller to a
            // timestamp file name.
            return false;
        }
    }

    /**
     * Uploads notebooks with status 3. The server's copy is saved over the local row under its
     * local id, and one whose reply is null stays at status 3 for the next sync.
     */
    private void addNoteBook(){
        Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
        ArrayList<NoteBook> notebooks = LogicCore.getInstance().getNoteBooks(mem.id, 3);
        for (NoteBook notebook : notebooks) {
            // Each call passes a fresh 32-character random string alongside the token and version;
            // every server call in this class does the same.
            NoteBook notebookInServer = ApiCaller.addNoteBook(mem.token, RandomTools.getRandomStr(32), notebook.name, mem.synVersion);
            if(notebookInServer != null) {
                notebookInServer.id = notebook.id;
                notebookInServer.userId = mem.id;
                mem.synVersion = notebookInServer.version;
                LogicCore.getInstance().updateNoteBook(notebookInServer);
            }
        }
        // The member is saved once after the loop, with the last version any reply returned.
        LogicCore.getInstance().updateMember(mem);
    }

    private void renameNoteBook(){
        Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
        ArrayList<NoteBook> notebooks = LogicCore.getInstance().getNoteBooks(mem.id, 4);
        for (NoteBook notebook : notebooks) {
            int result = ApiCaller.changeNoteBookName(mem.token, RandomTools.getRandomStr(32), mem.synVersion, notebook.notebookId, notebook.version, notebook.name);
            // -1 means the server rejected the rename. In that case the server's current name and
            // version replace the local rename, and the notebook is marked synced either way; when
            // the server's notebook can't be had either, the rename waits for the next sync.
            if (result != -1) {
                // On success the returned number is both the member's new sync version and the
                // notebook's own version.
                mem.synVersion = result;
                notebook.version = result;
                notebook.status = 1;
                LogicCore.getInstance().updateNoteBook(notebook);
            } else {
                NoteBook lastNoteBook = ApiCaller.getLastNotebook(mem.token, RandomTools.getRandomStr(32), mem.synVersion, notebook.notebookId);
                if (lastNoteBook == null) {
                    continue;
                }
                notebook.name = lastNoteBook.name;
                notebook.status = 1;
                notebook.version = lastNoteBook.version;
                notebook.modifyTime = lastNoteBook.modifyTime;
                LogicCore.getInstance().updateNoteBook(notebook);
            }
        }
        LogicCore.getInstance().updateMember(mem);
    }

    /**
     * Uploads notes with status 3 under their notebook's server id, which addNoteBook has just set
     * for notebooks created locally.
     */
    private void addNote(){
        Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
        ArrayList<NoteBook> notebooks = LogicCore.getInstance().getAllNoteBooks(mem.id);
        for(NoteBook notebook : notebooks) {
            ArrayList<Note> notes = LogicCore.getInstance().getNotes(notebook.id, 3);
            for(Note note:notes) {
                Note noteInServer = ApiCaller.addNoteToNotebook(mem.token, RandomTools.getRandomStr(32), mem.synVersion, note, notebook.notebookId);
                if(noteInServer != null) {
                    // The server's note replaces the local one but takes back the local id and
                    // local notebook id, since modifyNote looks up by the local id.
                    noteInServer.id = note.id;
                    noteInServer.notebookId = notebook.id;
                    mem.synVersion = noteInServer.version;
                    LogicCore.getInstance().modifyNote(noteInServer);
                }
            }
        }
        LogicCore.getInstance().updateMember(mem);
    }

    /**
     * Pushes notes with status 2; a reply of -1 turns the note into a conflict copy via
     * noteSyncErrorHandle. sync calls this twice, the second time after addResource, so any note
     * still at status 2 by then gets another attempt in the same sync.
     */
    private void modifyNote(){
        Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
        ArrayList<NoteBook> notebooks = LogicCore.getInstance().getAllNoteBooks(mem.id);
        for (NoteBook notebook : notebooks) {
            ArrayList<Note> notes = LogicCore.getInstance().getNotes(notebook.id, 2);
            for (Note note : notes) {
                int result = ApiCaller.modifyNote(mem.token, RandomTools.getRandomStr(32), mem.synVersion, note);
                if (result != -1) {
                    mem.synVersion = result;
                    note.version = result;
                    note.status = 1;
                    LogicCore.getInstance().modifyNote(note);
                } else {
                    noteSyncErrorHandle(mem, note);
                }
            }
        }
        LogicCore.getInstance().updateMember(mem);
    }

    /**
     * Pushes notes with status 5 by moving the server note into the server id of the notebook the
     * note now sits in locally.
     */
    private void moveNote(){
        Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
        ArrayList<NoteBook> notebooks = LogicCore.getInstance().getAllNoteBooks(mem.id);
        for(NoteBook notebook:notebooks) {
            ArrayList<Note> notes = LogicCore.getInstance().getNotes(notebook.id, 5);
            for(Note note:notes) {
                int result = ApiCaller.moveNoteToNotebook(mem.token, RandomTools.getRandomStr(32), mem.synVersion, note.noteId, notebook.notebookId);
                if (result != -1) {
                    mem.synVersion = result;
                    note.version = result;
                    note.status = 1;
                    LogicCore.getInstance().modifyNote(note);
                } else {
                    noteSyncErrorHandle(mem, note);
                }
            }
        }
        LogicCore.getInstance().updateMember(mem);
    }

    /**
     * Handles notes with status 6 as a move followed by an edit; the edit is sent even when the
     * move failed.
     */
    private void moveAndModifyNote(){
        Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
        ArrayList<NoteBook> notebooks = LogicCore.getInstance().getAllNoteBooks(mem.id);
        for(NoteBook notebook:notebooks) {
            ArrayList<Note> notes = LogicCore.getInstance().getNotes(notebook.id, 6);
            for(Note note:notes) {
                int result1 = ApiCaller.moveNoteToNotebook(mem.token, RandomTools.getRandomStr(32), mem.synVersion, note.noteId, notebook.notebookId);
                if (result1 != -1) {
                    mem.synVersion = result1;
                    note.version = result1;
                    // After a successful move the note is stored with status 2, so if the edit
                    // then fails the note still has a pending edit.
                    note.status = 2;
                    LogicCore.getInstance().modifyNote(note);
                }
                int result2 = ApiCaller.modifyNote(mem.token, RandomTools.getRandomStr(32), mem.synVersion, note);
                if (result2 != -1) {
                    mem.synVersion = result2;
                    note.version = result2;
                    note.status = 1;
                    LogicCore.getInstance().modifyNote(note);
                }
                // Either call failing sends the note to conflict handling: with a working move and
                // a failed edit, the note is first stored at status 2 and then handled.
                if (result1 == -1 || result2 == -1){
                    noteSyncErrorHandle(mem, note);
                }
            }
        }
        LogicCore.getInstance().updateMember(mem);
    }

    /**
     * Uploads resources with status 3 from notes of every status, using the note's server id,
     * which addNote has just set for notes created locally.
     */
    private void addResource(){
        Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
        ArrayList<NoteBook> notebooks = LogicCore.getInstance().getAllNoteBooks(mem.id);
        for (NoteBook notebook : notebooks) {
            ArrayList<Note> notes = LogicCore.getInstance().getNotesAllStatus(notebook.id);
            for (Note note : notes) {
                ArrayList<Resource> resources = LogicCore.getInstance().getResources(note.id, 3);
                for (Resource resource : resources) {
                    Resource resourceInServer = ApiCaller.addResource(mem.token, RandomTools.getRandomStr(32), mem.synVersion, note.noteId, resource);
                    if(resourceInServer != null) {
                        resourceInServer.status = 1;
                        mem.synVersion = resourceInServer.version;
                        LogicCore.getInstance().updateResource(resourceInServer);
                        // The note HTML is processed with the server's copy of the resource once
                        // it is stored.
                        ResourceHtmlProcess resourceProcess = new ResourceHtmlProcess(resourceInServer);
                        resourceProcess.process();
                    }
                }
            }
        }
        LogicCore.getInstance().updateMember(mem);
    }

    /**
     * Sends deletes for resources with status 0; success removes the local row.
     */
    private void deleteResource(){
        Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
        ArrayList<NoteBook> notebooks = LogicCore.getInstance().getAllNoteBooks(mem.id);
        for(NoteBook notebook:notebooks) {
            ArrayList<Note> notes = LogicCore.getInstance().getNotesAllStatus(notebook.id);
            for(Note note:notes) {
                ArrayList<Resource> resources = LogicCore.getInstance().getResources(note.id, 0);
                for(Resource resource:resources) {
                    int result = ApiCaller.deleteResource(mem.token, RandomTools.getRandomStr(32), mem.synVersion, resource.resourceId, resource.version);
                    if(result != -1) {
                        LogicCore.getInstance().deleteResource(resource);
                        mem.synVersion = result;
                    } else {
                        // On refusal the server's latest version is copied in while the status
                        // stays 0, so the next sync retries the delete with that version; a null
                        // reply leaves the row untouched.
                        Resource lastResource = ApiCaller.getLastResource(mem.token, RandomTools.getRandomStr(32), mem.synVersion, resource.resourceId, resource.type);
                        if(lastResource != null) {
                            resource.version = lastResource.version;
                            LogicCore.getInstance().updateResource(resource);
                        }
                    }
                }
            }
        }
        LogicCore.getInstance().updateMember(mem);
    }

    /**
     * Sends deletes for notes with status 0, passing the note's version; a refusal copies the
     * server's latest version so the delete is retried next sync.
     */
    private void deleteNote(){
        Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
        ArrayList<NoteBook> notebooks = LogicCore.getInstance().getAllNoteBooks(mem.id);
        for (NoteBook notebook : notebooks) {
            ArrayList<Note> notes = LogicCore.getInstance().getNotes(notebook.id, 0);
            for (Note note : notes) {
                int result = ApiCaller.deleteNote(mem.token, RandomTools.getRandomStr(32), mem.synVersion, note.version, note.noteId);
                if(result != -1) {
                    mem.synVersion = result;
                    LogicCore.getInstance().deleteNote(note.id);
                } else {
                    Note lastNote = ApiCaller.getLastNote(mem.token, RandomTools.getRandomStr(32), mem.synVersion, note.noteId);
                    if(lastNote != null) {
                        note.version = lastNote.version;
                        LogicCore.getInstance().modifyNote(note);
                    }
                }
            }
        }
        LogicCore.getInstance().updateMember(mem);
    }

    /**
     * Sends deletes for notebooks with status 0. A refusal takes the server's name, version and
     * modify time while the status stays 0, so the delete is retried next sync.
     */
    private void deleteNoteBook(){
        Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
        ArrayList<NoteBook> notebooks = LogicCore.getInstance().getNoteBooks(mem.id, 0);
        for (NoteBook notebook : notebooks) {
            int result = ApiCaller.deleteNoteBook(mem.token, RandomTools.getRandomStr(32), mem.synVersion, notebook.version, notebook.notebookId);
            if(result != -1) {
                mem.synVersion = result;
                LogicCore.getInstance().deleteNoteBook(notebook.id);
            } else {
                NoteBook lastNoteBook = ApiCaller.getLastNotebook(mem.token, RandomTools.getRandomStr(32), mem.synVersion, notebook.notebookId);
                if(lastNoteBook != null) {
                    notebook.name = lastNoteBook.name;
                    notebook.version = lastNoteBook.version;
                    notebook.modifyTime = lastNoteBook.modifyTime;
                    LogicCore.getInstance().updateNoteBook(notebook);
                }
            }
        }
        LogicCore.getInstance().updateMember(mem);
    }

    // On conflict, stores the server's copy as a new note and marks the local note and its resources as new
    private void noteSyncErrorHandle(Member mem, Note note) {
        // A null reply changes nothing, and the note keeps its status for a later attempt.
        Note lastNote = ApiCaller.getLastNote(mem.token, RandomTools.getRandomStr(32), mem.synVersion, note.noteId);
        if(lastNote != null) {
            NoteBook notebook = LogicCore.getInstance().getNoteBookByServerId(lastNote.notebookId);
            // The server copy's notebook id is mapped from the server id to the local one before
            // it is stored as a new local note.
            lastNote.notebookId = notebook.id;
            LogicCore.getInstance().createNote(lastNote);
            // Dropping the server id and setting status 3 makes the next addNote upload the local
            // version as a separate note; its resources get the same treatment so addResource
            // uploads them again.
            note.noteId = -1;
            note.status = 3;
            LogicCore.getInstance().modifyNote(note);
            ArrayList<Resource> resources = LogicCore.getInstance().getResources(note.id);
            for (Resource res : resources) {
                res.resourceId = -1;
                res.status = 3;
                LogicCore.getInstance().updateResource(res);
            }
        }
    }

    /**
     * Receives progress values from 0 to 100 during sync; the last call, 100, comes only when
     * every step succeeds.
     */
    public static interface NotificationCallback {
        public void notifyProgress(int progress);
    }
}
