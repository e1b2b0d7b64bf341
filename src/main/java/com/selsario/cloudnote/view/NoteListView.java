/*
 * Shows the current user's notes, either for one notebook or for all notebooks, as a list, detail,
 * timeline or thumbnail grid, grouped into year-and-month sections. load() and refresh() start a
 * chain of handler messages: the notes are read from LogicCore in the current sort order, split
 * into consecutive month groups, and bound to a fresh adapter, after which a once-a-day update
 * check and a one-time guide may run. Taps, long presses, context-menu items and options-menu
 * items become Command objects, mostly posted to a handler after 200 ms. Fields such as
 * curSelectedId, contextMenuMode, curViewMode and curNotesOrder are shared between the listeners,
 * the menus and onActivityResult. The view mode and sort order are persisted in CloudNoteApp's
 * appState.
 */
package com.selsario.cloudnote.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NoteBookListActivity;
import com.selsario.cloudnote.activity.WebClipperActivity;
import com.selsario.cloudnote.adapter.SectionListViewAdapter;
import com.selsario.cloudnote.command.CameraCommand;
import com.selsario.cloudnote.command.Command;
import com.selsario.cloudnote.command.CommitLogCommand;
import com.selsario.cloudnote.command.DeleteNoteCommand;
import com.selsario.cloudnote.command.EditNoteCommand;
import com.selsario.cloudnote.command.LogOutCommand;
import com.selsario.cloudnote.command.MoveNoteCommand;
import com.selsario.cloudnote.command.NewNoteCommand;
import com.selsario.cloudnote.command.NewNoteFromPicCommand;
import com.selsario.cloudnote.command.NewNoteFromRecordCommand;
import com.selsario.cloudnote.command.SelectPictureCommand;
import com.selsario.cloudnote.command.SendEmailCommand;
import com.selsario.cloudnote.command.SendSinaCommand;
import com.selsario.cloudnote.command.SendSmsCommand;
import com.selsario.cloudnote.command.SendTencentCommand;
import com.selsario.cloudnote.command.SettingCommand;
import com.selsario.cloudnote.command.SyncCommand;
import com.selsario.cloudnote.command.UpdateApkCommand;
import com.selsario.cloudnote.command.ViewAttachmentCommand;
import com.selsario.cloudnote.command.ViewNoteBookCommand;
import com.selsario.cloudnote.component.GuideBgDrawable;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.define.ResourceType;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.AudioUtil;
import com.selsario.cloudnote.util.DateTools;
import com.selsario.cloudnote.util.EmojiParser;
import com.selsario.cloudnote.util.FileUtil;
import com.selsario.cloudnote.util.HTMLUtil;
import com.selsario.cloudnote.util.ThumbnailUtil;
import com.selsario.cloudnote.view.base.BaseView;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;

/**
 * A BaseView that owns the note list screen: it builds its own layout in the constructor, but
 * notes appear only after load() or refresh() runs the handler chain.
 */
public class NoteListView extends BaseView {

 // 视图模式
 private static final int VIEW_MODE_LIST = 0;
 /**
  * These values are stored in curViewMode and persisted as appState.curViewMode, so renumbering
  * them changes how a saved mode is read back. changViewMode does nothing for a value outside
  * these four.
  */
 private static final int VIEW_MODE_DETAIL = 1;
 private static final int VIEW_MODE_THUMBNAIL = 2;
 private static final int VIEW_MODE_TIME = 3;
 
 /**
  * Message codes for handler, sent in the order LOAD_START, LOAD_ING, LOAD_SUCCESS. Each step
  * posts the next one.
  */
 private static final int LOAD_START = 0;
 private static final int LOAD_SUCCESS = 1;
 private static final int LOAD_ING = 2;
 
 // 笔记排列顺序
 private static final int MODIFY_TIME_ORDER = 0;
 /**
  * Only CEATE_TIME_ORDER is ever tested. Any other value, including MODIFY_TIME_ORDER, groups and
  * labels notes by modifyTime. The value is persisted as appState.curNotesOrder.
  */
 private static final int CEATE_TIME_ORDER = 1;
 
 // 工作模式
 private final static int MODE_NORMAL = 1;
 /**
  * Values for contextMenuMode. The field starts at 0, which matches none of them, and
  * onCreateContextMenu treats any value other than MODE_SEND or MODE_NEW as the normal note menu.
  */
 private final static int MODE_SEND = 2;
 private final static int MODE_NEW = 3;

 // 上下文菜单
 private static final int MENU_EDIT_ID = 4;
 /**
  * Each id is used both as a MenuItem id and as the msg.what that contextMenuHandler switches on,
  * so the ids must stay distinct from each other and from the MENU_NEW ids below.
  */
 private static final int MENU_MOVE_ID = 1;
 private static final int MENU_SEND_ID = 2;
 private static final int MENU_DELETE_ID = 3;
 private static final int MENU_ATTACHMENT_ID = 5;
 private static final int MENU_SEND_MAIL_ID = 6;
 private static final int MENU_SEND_SMS_ID = 7;
 private static final int MENU_SEND_SINAWEIBO_ID = 8;
 private static final int MENU_SEND_TENCENTWEIBO_ID = 9;
 private static final int MENU_SEND_SHAREALL_ID = 10;
 
 /**
  * Ids of the menu that appears on a long press of the new-note button. They are handled by the
  * same contextMenuHandler.
  */
 private static final int MENU_NEW_TEXT_ID = 11;
 private static final int MENU_NEW_CAMERA_ID = 12;
 private static final int MENU_NEW_PHOTO_ID = 13;
 private static final int MENU_NEW_RECORD_ID = 14;
 private static final int MENU_NEW_WEB_ID = 15;
 
 /**
  * A value of -2 selects the all-notes listing. initNoteList may overwrite this field with the
  * default notebook's id when the stored id is not among the user's notebooks.
  */
 private int notebookId;
 /**
  * Flat note list in the order LogicCore returns it. The thumbnail grid adapter reads it directly.
  */
 private ArrayList<Note> notes;
 /**
  * Consecutive runs of notes that share a year and month. The three sectioned list callbacks read
  * this list, with the outer index as the section and the inner index as the row.
  */
 private ArrayList<ArrayList<Note>> notesGroups;
 
 /**
  * Read by onCreateContextMenu to choose which menu to build. Whoever sets MODE_SEND or MODE_NEW
  * must call showContextMenu afterwards.
  */
 private int contextMenuMode;
 
 // 当前视图模式
 private int curViewMode;
 // 拍照组件
 private CameraCommand cameraCommand;
 // 分享至新浪微博组件
 private SendSinaCommand sendSinaCommand;
 // 分享至腾讯微博组件
 private SendTencentCommand sendTencentCommand;
 // 当前笔记排列顺序
 private int curNotesOrder;
 // 当前选择笔记ID
 private int curSelectedId;
 
 /**
  * Splits loading into separate messages, so load() returns at once and the list is rebuilt in
  * later passes of the main looper. The msg.what values come from the LOAD_ constants.
  */
 private Handler handler = new Handler() {
  public void handleMessage(Message msg) {
   switch (msg.what) {
   case LOAD_START:
    // LOAD_START only forwards to LOAD_ING, so the actual rebuild runs one message later.
    handler.sendEmptyMessage(LOAD_ING);
    break;
   case LOAD_ING:
    // Reads and groups the notes and binds the adapter synchronously on the main thread, before
    // LOAD_SUCCESS is queued.
    initNoteList();
    handler.sendEmptyMessage(LOAD_SUCCESS);
    break;
   case LOAD_SUCCESS:
    // Runs the update check at most once per calendar day. If the stored time is not today,
    // updateHandler fires 500 ms later, and the current time is stamped and saved so that a reload
    // or restart on the same day skips it.
    if (!DateTools.isToday(CloudNoteApp.getInstance().appState.checkUpdateTime)) {
     updateHandler.sendEmptyMessageDelayed(LOAD_START, 500L);
     CloudNoteApp.getInstance().appState.checkUpdateTime = System
       .currentTimeMillis();
     CloudNoteApp.getInstance().persistSave();
    }
    // 显示新建笔记引导页
    if (!CloudNoteApp.getInstance().appState.showNewNoteGuide) {
     // Screen rectangles of this whole view and of the new-note button are both handed to
     // GuideBgDrawable. For example, a view at screen (0, 50) of size 480x750 gives Rect(0, 50,
     // 480, 800). The positions are valid only once the view is laid out.
     int[] location = new int[2];
     NoteListView.this.getLocationOnScreen(location);
     int[] buttonLocation = new int[2];
     findViewById(R.id.btn_newNote).getLocationOnScreen(
       buttonLocation);
     GuideBgDrawable backDrawable = new GuideBgDrawable(
       new Rect(location[0], location[1], location[0]
         + NoteListView.this.getWidth(), location[1]
         + NoteListView.this.getHeight()),
       new Rect(buttonLocation[0], buttonLocation[1],
         buttonLocation[0]
           + findViewById(R.id.btn_newNote).getWidth(),
         buttonLocation[1]
           + findViewById(R.id.btn_newNote).getHeight()));
     View view = LayoutInflater.from(getActivityContext())
       .inflate(R.layout.note_list_guide, null);
     // The inflated guide layout takes the drawable as its background. The popup's own background
     // is cleared below so only this drawable shows.
     view.setBackgroundDrawable(backDrawable);
     final PopupWindow guide = new PopupWindow(
       getActivityContext());
     guide.setContentView(view);
     guide.setBackgroundDrawable(null);
     guide.setWidth(LayoutParams.FILL_PARENT);
     guide.setHeight(LayoutParams.FILL_PARENT);
     // A tap anywhere on the guide's content closes it.
     view.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
       guide.dismiss();
      }
     });
     // Drawn at (0, 0) over this view with no gravity, sized to fill the parent.
     guide.showAtLocation(NoteListView.this,
       Gravity.NO_GRAVITY, 0, 0);
     // The flag is set and saved only after the guide is shown, so the guide appears on the first
     // successful load and never again.
     CloudNoteApp.getInstance().appState.showNewNoteGuide = true;
     CloudNoteApp.getInstance().persistSave();
    }
    break;
   }
  }
 };
 
 /**
  * Ignores msg.what. Each message runs CommitLogCommand and then UpdateApkCommand, in that order.
  */
 private Handler updateHandler = new Handler() {
  public void handleMessage(Message msg) {
   Command command = new CommitLogCommand(NoteListView.this);
   command.execute();
   command = new UpdateApkCommand(NoteListView.this);
   command.execute();
  }
 };

 /**
  * msg.what is the options menu item id posted by onOptionsItemSelected. Ids without a case are
  * ignored.
  */
 private Handler optionMenuHandler = new Handler() {
  public void handleMessage(Message msg) {
   switch (msg.what) {
   case R.id.menu_createNote:
    Command command = new NewNoteCommand(NoteListView.this,
      getNoteBookId());
    command.execute();
    break;
   case R.id.menu_setting:
    command = new SettingCommand(NoteListView.this);
    command.execute();
    break;
   case R.id.menu_sync:
    command = new SyncCommand(NoteListView.this);
    command.execute();
    break;
   // The logout command receives a ViewNoteBookCommand as a second command at construction.
   case R.id.menu_logout:
    command = new LogOutCommand(NoteListView.this,
      new ViewNoteBookCommand(NoteListView.this));
    command.execute();
    break;
   case R.id.menu_search:
    // Search does not go through a Command. A new SearchView is pushed through the
    // ActivityController.
    context.moveNext(new SearchView(context), true, true);
    break;
   }
  }
 };

 /**
  * Handles the note-menu, send-menu and new-note ids. Each message looks up the note for
  * curSelectedId, which the last long press on a list or grid row set, even for cases that do not
  * use it.
  */
 private Handler contextMenuHandler = new Handler() {
  public void handleMessage(Message msg) {
   Note note = LogicCore.getInstance().getNote(curSelectedId);
   switch (msg.what) {
   case MENU_EDIT_ID:
    Command command = new EditNoteCommand(NoteListView.this,
      note.notebookId, note.id);
    command.execute();
    break;
   case MENU_MOVE_ID:
    // MoveNoteCommand takes a list, so the single selected note is wrapped in a one-element list.
    ArrayList<Note> list = new ArrayList<Note>(1);
    list.add(LogicCore.getInstance().getNote(curSelectedId));
    command = new MoveNoteCommand(NoteListView.this, list);
    command.execute();
    break;
   // Every resource of the selected note is passed to the attachment viewer, together with a true
   // flag.
   case MENU_ATTACHMENT_ID:
    ArrayList<Resource> resources = LogicCore.getInstance()
      .getResources(note.id);
    command = new ViewAttachmentCommand(NoteListView.this,
      resources, true);
    command.execute();
    break;
   case MENU_SEND_ID:
    // The context menu reads contextMenuMode when it is built. The mode is set to MODE_SEND before
    // the menu is reopened and put back to MODE_NORMAL afterwards. If it were not reset,
    // every later long press would open the send menu.
    contextMenuMode = MODE_SEND;
    // 延迟弹出发送菜单
    postDelayed(new Runnable() {
     public void run() {
      showContextMenu();
      contextMenuMode = MODE_NORMAL;
     }
    }, 200L);
    break;
   // The delete command gets a callback command that reloads this view, and load() is also called
   // straight after execute(), so the list is reloaded at least once right away.
   case MENU_DELETE_ID:
    command = new DeleteNoteCommand(NoteListView.this,
      LogicCore.getInstance().getNote(curSelectedId),
      new Command(NoteListView.this) {
       public void execute() {
        view.load();
       }
      });
    command.execute();
    load();
    break;
   case MENU_SEND_MAIL_ID:
    command = new SendEmailCommand(NoteListView.this, note);
    command.execute();
    break;
   case MENU_SEND_SINAWEIBO_ID:
    // Kept in a field rather than a local because onActivityResult request 3 calls send() on this
    // same instance.
    sendSinaCommand = new SendSinaCommand(NoteListView.this, note);
    sendSinaCommand.execute();
    break;
   case MENU_SEND_TENCENTWEIBO_ID:
    sendTencentCommand = new SendTencentCommand(NoteListView.this,
      note);
    sendTencentCommand.execute();
    break;
   // Posts two messages, so Sina and then Tencent run in later passes of the looper, in the order
   // they were queued. Each one builds a fresh command for the note looked up at that time.
   case MENU_SEND_SHAREALL_ID:
    // 新浪微博
    contextMenuHandler.sendEmptyMessage(MENU_SEND_SINAWEIBO_ID);
    // 腾讯微博
    contextMenuHandler
      .sendEmptyMessage(MENU_SEND_TENCENTWEIBO_ID);
    break;
   case MENU_SEND_SMS_ID:
    command = new SendSmsCommand(NoteListView.this, note);
    command.execute();
    break;
   case MENU_NEW_TEXT_ID:
    command = new NewNoteCommand(NoteListView.this, getNoteBookId());
    command.execute();
    break;
   case MENU_NEW_CAMERA_ID:
    // The picture file is named after the current millisecond time with a .png suffix inside
    // resourcePath. cameraCommand is kept so that onActivityResult request 21 can read the same
    // path back.
    String savePicName = System.currentTimeMillis() + ".png";
    String savePicPath = CloudNoteApp.getInstance().resourcePath
      + savePicName;
    cameraCommand = new CameraCommand(NoteListView.this, savePicPath);
    cameraCommand.execute();
    break;
   case MENU_NEW_PHOTO_ID:
    command = new SelectPictureCommand(NoteListView.this);
    command.execute();
    break;
   case MENU_NEW_RECORD_ID:
    command = new NewNoteFromRecordCommand(NoteListView.this,
      getNoteBookId());
    command.execute();
    break;
   // Request code 16 here matches the web-clipper case in onActivityResult.
   case MENU_NEW_WEB_ID:
    Intent intent = new Intent(context, WebClipperActivity.class);
    context.startActivityForResult(intent, 16);
    break;
   }
  }
 };

 /**
  * Ignores msg.what and only rebinds the adapter from the notes and groups already loaded, without
  * reading LogicCore again.
  */
 private Handler viewModeHandler = new Handler() {
  public void handleMessage(Message msg) {
   changViewMode();
  }
 };

 /**
  * Inflates the layout, applies the app background image and wires the buttons. No notes are read
  * until load() is called.
  */
 public NoteListView(ActivityController context, int notebookId) {
  super(context);
  this.context = context;
  this.notebookId = notebookId;
  addView(LayoutInflater.from(context).inflate(R.layout.note_list, null),
    new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
      LayoutParams.FILL_PARENT));
  setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
  initButtons();
 }

 /**
  * Resolves which notebook to show, sets the title, reads notes in curNotesOrder, groups them by
  * month and rebinds the adapter through changViewMode.
  */
 private void initNoteList() {
  Log.d("cloudnote", "NoteListView initNoteList");
  ArrayList<Integer> notebookIds = LogicCore.getInstance().getNoteBookIds(
    LogicCore.getInstance().getCurrentUserId());
  // A notebook id that is no longer among the user's notebooks falls back to the default notebook.
  // Writing it back to the field keeps later loads and getNoteBookId on that notebook. The value
  // -2 is exempt because it means all notes.
  if (!notebookIds.contains(notebookId) && notebookId != -2) {
   NoteBook nb = LogicCore.getInstance().getDefaultNoteBook(
     LogicCore.getInstance().getCurrentUserId());
   notebookId = nb.id;
  }
  // For -2 the title becomes the all-notes string and notes come from all of the current user's
  // notebooks.
  if (notebookId != -2) {
   NoteBook notebook = LogicCore.getInstance().getNoteBook(notebookId);
   TextView title = (TextView) findViewById(R.id.tv_notebook);
   title.setText(notebook.name);
   notes = LogicCore.getInstance().getNotesWithOrder(notebookId,
     curNotesOrder);
   notesGroups = groupsWithNoteListArray(notes);
  } else {
   ((TextView) findViewById(R.id.tv_notebook)).setText(R.string.allNote);
   notes = LogicCore.getInstance().getAllNotesWithOrder(
     LogicCore.getInstance().getCurrentUserId(), curNotesOrder);
   notesGroups = groupsWithNoteListArray(notes);
  }
  changViewMode();
 }

 // 改变视图模式
 private void changViewMode() {
  // Builds a new adapter on each call. The three list modes share one ListView, hide the grid and
  // differ only in their callback, while the thumbnail mode hides the ListView and binds the flat
  // notes list to the GridView. Every click handler identifies the note through view.getId(),
  // which the cell's setNote sets to note.id.
  SectionListViewAdapter adapter=null;
  ListView lv_note = (ListView) findViewById(R.id.lv_note);
  GridView mGrid = (GridView) findViewById(R.id.gv_note);
  switch (curViewMode) {
  case VIEW_MODE_LIST:
   mGrid.setVisibility(View.GONE);
   adapter = new SectionListViewAdapter(new SectionListViewCallBack_List());
   lv_note = (ListView) findViewById(R.id.lv_note);
   lv_note.setVisibility(View.VISIBLE);
   lv_note.setAdapter(adapter);
   // The note is taken from the tapped row view's id, not from position, and opened for editing in
   // its own notebook.
   lv_note.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
      int position, long id) {
     Note note = LogicCore.getInstance().getNote(view.getId());
     Command command = new EditNoteCommand(NoteListView.this,
       note.notebookId, note.id);
     command.execute();
    }
   });
   lv_note.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    public boolean onItemLongClick(AdapterView<?> parent,
      View view, int position, long id) {
     // Records the note id for contextMenuHandler and onActivityResult, then opens the context
     // menu. contextMenuMode is normally not SEND or NEW here, so the move/send/delete menu
     // appears.
     curSelectedId = view.getId();
     showContextMenu();
     return true;
    }
   });
   break;
  case VIEW_MODE_DETAIL:
   mGrid.setVisibility(View.GONE);
   adapter = new SectionListViewAdapter(new SectionListViewCallBack_Detail());
   lv_note = (ListView) findViewById(R.id.lv_note);
   lv_note.setVisibility(View.VISIBLE);
   lv_note.setAdapter(adapter);
   lv_note.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
      int position, long id) {
     Note note = LogicCore.getInstance().getNote(view.getId());
     Command command = new EditNoteCommand(NoteListView.this,
       note.notebookId, note.id);
     command.execute();
    }
   });
   lv_note.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    public boolean onItemLongClick(AdapterView<?> parent,
      View view, int position, long id) {
     curSelectedId = view.getId();
     showContextMenu();
     return true;
    }
   });
   break;
  case VIEW_MODE_TIME:
   mGrid.setVisibility(View.GONE);
   adapter = new SectionListViewAdapter(new SectionListViewCallBack_Time());
   lv_note = (ListView) findViewById(R.id.lv_note);
   lv_note.setVisibility(View.VISIBLE);
   lv_note.setAdapter(adapter);
   lv_note.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
      int position, long id) {
     Note note = LogicCore.getInstance().getNote(view.getId());
     Command command = new EditNoteCommand(NoteListView.this,
       note.notebookId, note.id);
     command.execute();
    }
   });
   lv_note.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    public boolean onItemLongClick(AdapterView<?> parent,
      View view, int position, long id) {
     curSelectedId = view.getId();
     showContextMenu();
     return true;
    }
   });
   break;
  // Only lv_note is hidden in this branch. The other three branches hide the grid instead.
  case VIEW_MODE_THUMBNAIL:
   lv_note.setVisibility(View.GONE);
   mGrid = (GridView) findViewById(R.id.gv_note);
   mGrid.setVisibility(View.VISIBLE);
   // NoteListAdapter ignores notesGroups, so the grid shows no month sections.
   mGrid.setAdapter(new NoteListAdapter());
   mGrid.setSelector(R.drawable.note_item_list_selector);
   mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
      int position, long id) {
     Note note = LogicCore.getInstance().getNote(view.getId());
     Command command = new EditNoteCommand(NoteListView.this,
       note.notebookId, note.id);
     command.execute();
    }
   });
   mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    public boolean onItemLongClick(AdapterView<?> parent,
      View view, int position, long id) {
     curSelectedId = view.getId();
     showContextMenu();
     return true;
    }
   });
   break;
  }
 }

 /**
  * Groups only adjacent notes whose timestamps share both year and month, so the input must
  * already be sorted by the same time field. Notes from March, March, February, March give [[Mar,
  * Mar], [Feb], [Mar]], and March of two different years gives two groups. A null or empty input
  * gives an empty list.
  */
 private ArrayList<ArrayList<Note>> groupsWithNoteListArray(
   ArrayList<Note> arr) {
  ArrayList<ArrayList<Note>> groups = new ArrayList<ArrayList<Note>>();
  if (arr!=null) {
   if (arr.size() > 0) {
    groups.clear();
    Note note = arr.get(0);
    ArrayList<Note> array = new ArrayList<Note>();
    Date date = null;
    // The time field used for grouping follows curNotesOrder, so grouping and the section labels
    // always use the same field.
    if (curNotesOrder == CEATE_TIME_ORDER) {
     date = new Date(note.createTime);
     // The loop starts from the first note, which always matches its own month, so the first group
     // is never empty.
     for (Note n : arr) {
      if (date.getYear() == new Date(n.createTime).getYear()
        && date.getMonth() == new Date(n.createTime)
          .getMonth()) {
       array.add(n);
      } else {
       groups.add(array);
       date = new Date(n.createTime);
       array = new ArrayList<Note>();
       array.add(n);
      }
     }
     // The last run is never added inside the loop, so it is appended here.
     if (array.size() > 0) {
      groups.add(array);
     }
    } else {
     date = new Date(note.modifyTime);
     for (Note n : arr) {
      if (date.getYear() == new Date(n.modifyTime).getYear()
        && date.getMonth() == new Date(n.modifyTime)
          .getMonth()) {
       array.add(n);
      } else {
       groups.add(array);
       date = new Date(n.modifyTime);
       array = new ArrayList<Note>();
       array.add(n);
      }
     }
     if (array.size() > 0) {
      groups.add(array);
     }
    }
   }else{
	   groups.clear();
   }
  }
  return groups;
 }

 /**
  * Wires the top-bar buttons and loads the persisted view mode and sort order. It runs in the
  * constructor, so both values are set before the first load().
  */
 private void initButtons() {
  ImageButton btn_directory = (ImageButton) findViewById(R.id.btn_directory);
  btn_directory.setOnClickListener(new View.OnClickListener() {
   public void onClick(View v) {
    Intent intent = new Intent(context, NoteBookListActivity.class);
    context.startActivity(intent, false);
   }
  });

  ImageButton btn_newNote = (ImageButton) findViewById(R.id.btn_newNote);
  btn_newNote.setOnClickListener(new View.OnClickListener() {
   public void onClick(View v) {
    Command command = new NewNoteCommand(NoteListView.this,
      getNoteBookId());
    command.execute();
   }
  });
  // 长按选择新建笔记的类型
  btn_newNote.setOnLongClickListener(new View.OnLongClickListener() {
   public boolean onLongClick(View v) {
    // onCreateContextMenu reads MODE_NEW and resets it to MODE_NORMAL while building the new-note
    // menu.
    contextMenuMode = MODE_NEW;
    showContextMenu();
    return true;
   }
  });

  // 初始化当前视图模式
  CloudNoteApp.getInstance().persistLoad();
  // persistLoad() runs first so that appState holds the saved values. initNoteList and
  // changViewMode read these two fields.
  curViewMode = CloudNoteApp.getInstance().appState.curViewMode;
  curNotesOrder = CloudNoteApp.getInstance().appState.curNotesOrder;
  TextView tView = (TextView) findViewById(R.id.tv_notebook);
  tView.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    ViewModePopup popup = new ViewModePopup();
    popup.show();
   }
  });
  ImageButton btn_show_menu = (ImageButton) findViewById(R.id.btn_view_mode_menu);
  btn_show_menu.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    ViewModePopup popup = new ViewModePopup();
    popup.show();
   }
  });
  View rl_tv_notebook = findViewById(R.id.rl_tv_notebook);
  rl_tv_notebook.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    ViewModePopup popup = new ViewModePopup();
    popup.show();
   }
  });
 }

 /**
  * Builds one of three menus from contextMenuMode. No item acts inside its click callback: each
  * one posts its id to contextMenuHandler after 200 ms and returns true to mark the click handled.
  */
 @Override
 protected void onCreateContextMenu(ContextMenu menu) {
  if (contextMenuMode == MODE_SEND) {
   menu.setHeaderIcon(android.R.drawable.ic_menu_manage);
   menu.setHeaderTitle(R.string.send);
   MenuItem email = menu.add(0, MENU_SEND_MAIL_ID, 0,
     context.getString(R.string.sendEmail));
   MenuItem sms = menu.add(0, MENU_SEND_SMS_ID, 0,
     context.getString(R.string.sendSMS));
   // When there is no logged-in user (id -1), the two Weibo labels get an extra string appended.
   String needLoginBrief = "";
   if(LogicCore.getInstance().getCurrentUserId()==-1){
	   needLoginBrief=context.getString(R.string.needLoginBrief);
   }
   MenuItem sinaweibo = menu.add(0, MENU_SEND_SINAWEIBO_ID, 0,
     context.getString(R.string.sendSinaWeibo)+needLoginBrief);
   MenuItem tencentweibo = menu.add(0, MENU_SEND_TENCENTWEIBO_ID, 0,
     context.getString(R.string.sendTencentWeibo)+needLoginBrief);
   email.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    public boolean onMenuItemClick(MenuItem item) {
     contextMenuHandler.sendEmptyMessageDelayed(MENU_SEND_MAIL_ID,
       200L);
     return true;
    }
   });
   sms.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    public boolean onMenuItemClick(MenuItem item) {
     contextMenuHandler.sendEmptyMessageDelayed(MENU_SEND_SMS_ID,
       200L);
     return true;
    }
   });
   sinaweibo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
     contextMenuHandler.sendEmptyMessageDelayed(
       MENU_SEND_SINAWEIBO_ID, 200L);
     return true;
    }
   });
   tencentweibo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
     contextMenuHandler.sendEmptyMessageDelayed(
       MENU_SEND_TENCENTWEIBO_ID, 200L);
     return true;
    }
   });
  } else if (contextMenuMode == MODE_NEW) {
   // MODE_NEW is cleared as soon as the menu is built, so the next long press on a note gets the
   // normal menu. MODE_SEND is cleared instead by the Runnable in contextMenuHandler.
   contextMenuMode = MODE_NORMAL;
   menu.setHeaderIcon(android.R.drawable.ic_menu_manage);
   menu.setHeaderTitle(R.string.newNote);
   MenuItem newText = menu.add(0, MENU_NEW_TEXT_ID, 0,
     context.getString(R.string.new_text));
   MenuItem newCamera = menu.add(0, MENU_NEW_CAMERA_ID, 0,
     context.getString(R.string.new_camera));
   MenuItem newPhoto = menu.add(0, MENU_NEW_PHOTO_ID, 0,
     context.getString(R.string.new_photo));
   MenuItem newRecord = null;
   // The recording item is added only when AudioUtil.supportMP4() is true. Its listener is
   // attached inside this block because newRecord stays null otherwise.
   if (AudioUtil.supportMP4()) {
    // 无法录制或者不支持时不能显示该选项
    newRecord = menu.add(0, MENU_NEW_RECORD_ID, 0,
      context.getString(R.string.new_record));
    newRecord
      .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
       public boolean onMenuItemClick(MenuItem item) {
        contextMenuHandler.sendEmptyMessageDelayed(
          MENU_NEW_RECORD_ID, 200L);
        return true;
       }
      });
   }
   MenuItem newWeb = menu.add(0, MENU_NEW_WEB_ID, 0,
     context.getString(R.string.new_web));
   newText.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    public boolean onMenuItemClick(MenuItem item) {
     contextMenuHandler.sendEmptyMessageDelayed(MENU_NEW_TEXT_ID,
       200L);
     return true;
    }
   });
   newCamera.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    public boolean onMenuItemClick(MenuItem item) {
     contextMenuHandler.sendEmptyMessageDelayed(
       MENU_NEW_CAMERA_ID, 200L);
     return true;
    }
   });
   newPhoto.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    public boolean onMenuItemClick(MenuItem item) {
     contextMenuHandler
       .sendEmptyMessageDelayed(MENU_NEW_PHOTO_ID, 200L);
     return true;
    }
   });
   newWeb.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    public boolean onMenuItemClick(MenuItem item) {
     contextMenuHandler.sendEmptyMessageDelayed(MENU_NEW_WEB_ID,
       200L);
     return true;
    }
   });
  } else {
   // Default menu for the note in curSelectedId.
   menu.setHeaderIcon(android.R.drawable.ic_menu_manage);
   menu.setHeaderTitle(R.string.noteOperate);
   MenuItem move = menu.add(0, MENU_MOVE_ID, 0,
     context.getString(R.string.move));
   MenuItem send = menu.add(0, MENU_SEND_ID, 0,
     context.getString(R.string.send));
   MenuItem delete = menu.add(0, MENU_DELETE_ID, 0,
     context.getString(R.string.delete));
   move.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    public boolean onMenuItemClick(MenuItem item) {
     contextMenuHandler.sendEmptyMessageDelayed(MENU_MOVE_ID, 200L);
     return true;
    }
   });
   // The send item posts MENU_SEND_ID, which switches to MODE_SEND and reopens the menu as the
   // send menu.
   send.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    public boolean onMenuItemClick(MenuItem item) {
     contextMenuHandler.sendEmptyMessageDelayed(MENU_SEND_ID, 200L);
     return true;
    }
   });
   delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    public boolean onMenuItemClick(MenuItem item) {
     contextMenuHandler.sendEmptyMessageDelayed(MENU_DELETE_ID,
       200L);
     return true;
    }
   });
  }
 }

 // 笔记或其任一资源尚未同步完成时返回true
 private boolean needSync(int noteId) {
  // A note whose status is not 1 needs sync without its resources being checked. A note with
  // status 1 needs sync only if some resource has a status other than 1 or 7. For example,
  // resource statuses 1 and 7 give false, 1 and 2 give true, and no resources at all give false.
  Note n = LogicCore.getInstance().getNote(noteId);
  boolean r = true;
  if (n.status == 1) {
   ArrayList<Resource> resources = LogicCore.getInstance().getResources(
     noteId);
   r = false;
   for (Resource res : resources) {
    if (res.status != 1 && res.status != 7) {
     r = true;
     break;
    }
   }
  }
  return r;
 }

 /**
  * Detail mode: section headers are shown and carry the month label and note count. Rows show the
  * title, a content preview, the full time and icons.
  */
 public class SectionListViewCallBack_Detail implements
   SectionListViewAdapter.SectionListViewCallBack {

  @Override
  public int numberOfSectionsInListView() {
   return notesGroups.size();
  }

  @Override
  public int numberOfRowsInSection(int section) {
   return notesGroups.get(section).size();
  }

  @Override
  public View getView(int position, int section, int row, View convertView,
    ViewGroup parent) {
   // Both branches bind the same way. A recycled convertView must carry the ViewHolder_Detail tag
   // that a ListViewCell_Detail constructor stored on it.
   View v = convertView;
   Note note = notesGroups.get(section).get(row);
   if (v == null) {
    ListViewCell_Detail item = new ListViewCell_Detail();
    v = item.listViewcell;
    item.setType(false);
    item.setNote(note);
   } else {
    ListViewCell_Detail item = new ListViewCell_Detail(v);
    v = item.listViewcell;
    item.setType(false);
    item.setNote(note);
   }
   return v;
  }

  @Override
  public View getSectionView(int position, int section, View convertView,
    ViewGroup parent) {
   View v = convertView;
   // The header label comes from the first note of the section, and the count is the section size.
   Note note = notesGroups.get(section).get(0);
   if (v == null) {
    ListViewCell_Detail item = new ListViewCell_Detail();
    v = item.listViewcell;
    item.setType(true);
    item.setNote(note, notesGroups.get(section).size());
   } else {
    ListViewCell_Detail item = new ListViewCell_Detail(v);
    v = item.listViewcell;
    item.setType(true);
    item.setNote(note, notesGroups.get(section).size());
   }
   return v;
  }

  @Override
  public boolean getSectionViewVisilble(int section) {
   return true;
  }

 }

 /**
  * List mode: headers are built but getSectionViewVisilble returns false, so the list reads as a
  * plain list sorted by time.
  */
 public class SectionListViewCallBack_List implements SectionListViewAdapter.SectionListViewCallBack {

  @Override
  public int numberOfSectionsInListView() {
   return notesGroups.size();
  }

  @Override
  public int numberOfRowsInSection(int section) {
   return notesGroups.get(section).size();
  }

  @Override
  public View getView(int position, int section, int row, View convertView,
    ViewGroup parent) {
   View v = convertView;
   Note note = notesGroups.get(section).get(row);
   if (v == null) {
    ListViewCell_List item = new ListViewCell_List();
    v = item.listViewcell;
    item.setType(false);
    item.setNote(note);
   } else {
    ListViewCell_List item = new ListViewCell_List(v);
    v = item.listViewcell;
    item.setType(false);
    item.setNote(note);
   }
   return v;
  }

  @Override
  public View getSectionView(int position, int section, View convertView,
    ViewGroup parent) {
   View v = convertView;
   Note note = notesGroups.get(section).get(0);
   if (v == null) {
    ListViewCell_List item = new ListViewCell_List();
    v = item.listViewcell;
    item.setType(true);
    item.setNote(note, notesGroups.get(section).size());
   } else {
    ListViewCell_List item = new ListViewCell_List(v);
    v = item.listViewcell;
    item.setType(true);
    item.setNote(note, notesGroups.get(section).size());
   }
   return v;
  }

  @Override
  public boolean getSectionViewVisilble(int section) {
   // The adapter asks this callback whether each section header is visible. Here no header is.
   return false;
  }

 }

 /**
  * Time mode: headers are visible, like detail mode, while rows show the day of month and weekday
  * through ListViewCell_Time.
  */
 public class SectionListViewCallBack_Time implements SectionListViewAdapter.SectionListViewCallBack {

  @Override
  public int numberOfSectionsInListView() {
   return notesGroups.size();
  }

  @Override
  public int numberOfRowsInSection(int section) {
   return notesGroups.get(section).size();
  }

  @Override
  public View getView(int position, int section, int row, View convertView,
    ViewGroup parent) {
   View v = convertView;
   Note note = notesGroups.get(section).get(row);
   if (v == null) {
    ListViewCell_Time item = new ListViewCell_Time();
    v = item.listViewcell;
    item.setType(false);
    item.setNote(note);
   } else {
    ListViewCell_Time item = new ListViewCell_Time(v);
    v = item.listViewcell;
    item.setType(false);
    item.setNote(note);
   }
   return v;
  }

  @Override
  public View getSectionView(int position, int section, View convertView,
    ViewGroup parent) {
   View v = convertView;
   Note note = notesGroups.get(section).get(0);
   if (v == null) {
    ListViewCell_Time item = new ListViewCell_Time();
    v = item.listViewcell;
    item.setType(true);
    item.setNote(note, notesGroups.get(section).size());
   } else {
    ListViewCell_Time item = new ListViewCell_Time(v);
    v = item.listViewcell;
    item.setType(true);
    item.setNote(note, notesGroups.get(section).size());
   }
   return v;
  }

  @Override
  public boolean getSectionViewVisilble(int section) {
   return true;
  }

 }

 /**
  * Wraps one inflated row that contains both a section-header part and a note-cell part. setType
  * shows one and hides the other, so a single layout serves headers and rows. The ViewHolder_List
  * is kept in the view's tag for reuse.
  */
 public class ListViewCell_List {

  boolean IsSection;
  View listViewcell;
  Note note;
  ViewHolder_List viewHolder;

  /**
   * Rows get a single-line title that ends with an ellipsis.
   */
  public ListViewCell_List() {
   View itemView = LayoutInflater.from(context).inflate(
     R.layout.note_item_list, null);
   viewHolder = new ViewHolder_List();
   viewHolder.title = (TextView) itemView.findViewById(R.id.tv_noteTitle);
   viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);
   viewHolder.title.setSingleLine(true);
   viewHolder.syn = (ImageView) itemView.findViewById(R.id.iv_noteSyn);
   viewHolder.time = (TextView) itemView.findViewById(R.id.tv_noteTime);
   viewHolder.ll_section = itemView
     .findViewById(R.id.ll_note_item_section);
   viewHolder.ll_cell = itemView.findViewById(R.id.ll_note_item_cell);
   viewHolder.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
   itemView.setLayoutParams(new ListView.LayoutParams(
     LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
   itemView.setTag(viewHolder);
   this.listViewcell = itemView;
  }

  /**
   * Reuses a recycled row. Its tag must be a ViewHolder_List, and setting the tag again stores the
   * same object.
   */
  public ListViewCell_List(View itemView) {
   viewHolder = (ViewHolder_List) itemView.getTag();
   itemView.setTag(viewHolder);
   this.listViewcell = itemView;
  }

  public void setType(boolean _IsSection) {
   IsSection = _IsSection;
   viewHolder.IsSection = _IsSection;
   if (IsSection) {
    viewHolder.ll_cell.setVisibility(View.GONE);
    viewHolder.ll_section.setVisibility(View.VISIBLE);
   } else {
    viewHolder.ll_cell.setVisibility(View.VISIBLE);
    viewHolder.ll_section.setVisibility(View.GONE);
   }
  }

  /**
   * Binds one note row: view id, title, sync icon and a relative time label. A null note leaves
   * the row as it was.
   */
  public void setNote(Note note) {
   if (note != null) {
    // The row's id becomes the note id. The list and grid click listeners rely on this to find the
    // note.
    this.listViewcell.setId(note.id);
    SpannableStringBuilder nameStrBuilder = new SpannableStringBuilder(
      note.title);
    // Replaces emoji codes in the title with image spans sized to the title's line height. An
    // empty title shows the no-title string instead.
    EmojiParser.getEmojiSpan(nameStrBuilder, 20,
      viewHolder.title.getLineHeight());
    if (nameStrBuilder.length() > 0) {
     viewHolder.title.setText(nameStrBuilder);
    } else {
     viewHolder.title.setText(context.getText(R.string.note_noTitle));
    }

    // The sync icon must be set or hidden on every bind, because a recycled row may still show the
    // previous note's state.
    if (needSync(note.id)) {
     viewHolder.syn.setImageResource(R.drawable.note_item_list_no_syn);
     viewHolder.syn.setVisibility(View.VISIBLE);
    } else {
     viewHolder.syn.setVisibility(View.GONE);
    }
    String timeFormat = null;
    // Time label: today gives the AM or PM string plus h:mm, decided by the 24-hour "H" value (a
    // note at 14:05 today shows PM and 2:05). One day ago shows yesterday, two days ago shows the
    // day before yesterday, and anything older shows yyyy-M-d.
    if (curNotesOrder == CEATE_TIME_ORDER) {
     if (DateTools.isToday(note.createTime)) {
      int h = Integer.parseInt(DateTools.timestampToStr(
        note.createTime, "H"));
      if (h < 12) {
       timeFormat = (String) context.getText(R.string.AM)
         + DateTools.timestampToStr(note.createTime, "h:mm");
      } else {
       timeFormat = (String) context.getText(R.string.PM)
         + DateTools.timestampToStr(note.createTime, "h:mm");
      }
     } else if (DateTools.isNDaysAgo(note.createTime, 1)) {
      timeFormat = (String) context.getText(R.string.yesterday);
     } else if (DateTools.isNDaysAgo(note.createTime, 2)) {
      timeFormat = (String) context.getText(R.string.the_day_before_yesterday);
     } else {
      timeFormat = DateTools.timestampToStr(note.createTime, "yyyy-M-d");
     }
    } else {
     if (DateTools.isToday(note.modifyTime)) {
      int h = Integer.parseInt(DateTools.timestampToStr(
        note.modifyTime, "H"));
      if (h < 12) {
       timeFormat = (String) context.getText(R.string.AM)
         + DateTools.timestampToStr(note.modifyTime, "h:mm");
      } else {
       timeFormat = (String) context.getText(R.string.PM)
         + DateTools.timestampToStr(note.modifyTime, "h:mm");
      }
     } else if (DateTools.isNDaysAgo(note.modifyTime, 1)) {
      timeFormat = (String) context.getText(R.string.yesterday);
     } else if (DateTools.isNDaysAgo(note.modifyTime, 2)) {
      timeFormat = (String) context.getText(R.string.the_day_before_yesterday);
     } else {
      timeFormat = DateTools.timestampToStr(note.modifyTime, "yyyy-M-d");
     }
    }
    viewHolder.time.setText(timeFormat);
   }
  }

  /**
   * Binds a section header: the year and month of the first note, in the field that matches
   * curNotesOrder, followed by the section size in parentheses.
   */
  public void setNote(Note note, int count) {
   if (note != null) {
    String timeFormat = null;
    if (curNotesOrder == CEATE_TIME_ORDER) {
     timeFormat = DateTools
       .timestampToStr(note.createTime, "yyyy年M月");
    } else {
     timeFormat = DateTools
       .timestampToStr(note.modifyTime, "yyyy年M月");
    }
    // For example, a March section with 5 notes gets a label that ends with 3月(5).
    timeFormat = timeFormat + "(" + count + ")";
    viewHolder.tv_title.setText(timeFormat);
   }
  }
 }

 /**
  * Detail row: like the list row, plus a three-line content preview, an attachment icon and a full
  * date, weekday and time label.
  */
 public class ListViewCell_Detail {

  boolean IsSection;
  View listViewcell;
  Note note;
  ViewHolder_Detail viewHolder;

  public ListViewCell_Detail() {
   View itemView = LayoutInflater.from(context).inflate(
     R.layout.note_item_detail, null);
   viewHolder = new ViewHolder_Detail();
   viewHolder.name = (TextView) itemView.findViewById(R.id.tv_noteTitle);
   viewHolder.name.setSingleLine(true);
   viewHolder.name.setEllipsize(TextUtils.TruncateAt.END);
   viewHolder.content = (TextView) itemView.findViewById(R.id.tv_noteContent);
   viewHolder.content.setLines(3);
   viewHolder.time = (TextView) itemView.findViewById(R.id.tv_noteTime);
   viewHolder.syn = (ImageView) itemView.findViewById(R.id.iv_noteSyn);
   viewHolder.att = (ImageView) itemView.findViewById(R.id.iv_noteAtt);
   viewHolder.ll_section = itemView
     .findViewById(R.id.ll_note_item_section);
   viewHolder.ll_cell = itemView.findViewById(R.id.ll_note_item_cell);
   viewHolder.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
   itemView.setTag(viewHolder);
   itemView.setLayoutParams(new ListView.LayoutParams(
     LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
   this.listViewcell = itemView;
  }

  public ListViewCell_Detail(View itemView) {
   viewHolder = (ViewHolder_Detail) itemView.getTag();
   itemView.setTag(viewHolder);
   this.listViewcell = itemView;
  }

  public void setType(boolean _IsSection) {
   IsSection = _IsSection;
   viewHolder.IsSection = _IsSection;
   if (IsSection) {
    viewHolder.ll_cell.setVisibility(View.GONE);
    viewHolder.ll_section.setVisibility(View.VISIBLE);
   } else {
    viewHolder.ll_cell.setVisibility(View.VISIBLE);
    viewHolder.ll_section.setVisibility(View.GONE);
   }
  }

  public void setNote(Note note) {
   if (note != null) {
    this.listViewcell.setId(note.id);
    SpannableStringBuilder nameStrBuilder = new SpannableStringBuilder(
      note.title);
    EmojiParser.getEmojiSpan(nameStrBuilder, 20,
      viewHolder.name.getLineHeight());
    if (nameStrBuilder.length() > 0) {
     viewHolder.name.setText(nameStrBuilder);
    } else {
     viewHolder.name.setText(context.getText(R.string.note_noTitle));
    }

    if (needSync(note.id)) {
     viewHolder.syn.setImageResource(R.drawable.note_item_list_no_syn);
     viewHolder.syn.setVisibility(View.VISIBLE);
    } else {
     viewHolder.syn.setVisibility(View.GONE);
    }

    String timeFormat = null;
    // The label is M月d日, the weekday from DateTools.getWeek and HH:mm, joined by two spaces.
    if (curNotesOrder == CEATE_TIME_ORDER) {
     timeFormat = DateTools.timestampToStr(note.createTime, "M月d日")
       + "  "
       + DateTools.getWeek(new java.sql.Date(note.createTime))
       + "  " + DateTools.timestampToStr(note.createTime, "HH:mm");
    } else {
     timeFormat = DateTools.timestampToStr(note.modifyTime, "M月d日")
       + "  "
       + DateTools.getWeek(new java.sql.Date(note.modifyTime))
       + "  " + DateTools.timestampToStr(note.modifyTime, "HH:mm");
    }
    viewHolder.time.setText(timeFormat);

    // The note's HTML content goes through HTMLUtil.parse and then gets emoji spans with a limit
    // of 200, before being shown in the three-line preview.
    String content = note.content;
    content = HTMLUtil.parse(content);
    SpannableStringBuilder style = new SpannableStringBuilder(content);
    EmojiParser.getEmojiSpan(style, 200, viewHolder.content.getLineHeight());
    viewHolder.content.setText(style);
    // 显示图标
    ArrayList<Resource> resources = LogicCore.getInstance().getResources(
      note.id);
    // Any non-image resource wins: the loop stops at the first one and shows the attachment icon.
    // If every resource is an image, the photo icon stays. For example, [image, audio] shows the
    // attachment icon and [image, image] shows the photo icon.
    if (resources.size() != 0) {
     for (Resource r : resources) {
      if (ResourceType.isImage(r.type)) {
       viewHolder.att
         .setImageResource(R.drawable.note_item_list_photo_icon);
       viewHolder.att.setVisibility(View.VISIBLE);
      } else {
       viewHolder.att
         .setImageResource(R.drawable.note_item_list_attachment);
       viewHolder.att.setVisibility(View.VISIBLE);
       break;
      }
     }
    } else {
     // Hidden explicitly so that a recycled row does not keep the previous note's icon.
     viewHolder.att.setVisibility(View.GONE);
    }
   }
  }

  public void setNote(Note note, int count) {
   if (note != null) {
    String timeFormat = null;
    if (curNotesOrder == CEATE_TIME_ORDER) {
     timeFormat = DateTools
       .timestampToStr(note.createTime, "yyyy年M月");
    } else {
     timeFormat = DateTools
       .timestampToStr(note.modifyTime, "yyyy年M月");
    }
    timeFormat = timeFormat + "(" + count + ")";
    viewHolder.tv_title.setText(timeFormat);
   }
  }
 }

 /**
  * Timeline row: the layout has separate day-of-month and weekday fields instead of one time
  * string. The rest of the binding matches the detail row.
  */
 public class ListViewCell_Time {

  boolean IsSection;
  View listViewcell;
  Note note;
  ViewHolder_Time viewHolder;

  public ListViewCell_Time() {
   View itemView = LayoutInflater.from(context).inflate(
     R.layout.note_item_time, null);
   viewHolder = new ViewHolder_Time();
   viewHolder.name = (TextView) itemView.findViewById(R.id.tv_noteTitle);
   viewHolder.name.setSingleLine(true);
   viewHolder.name.setEllipsize(TextUtils.TruncateAt.END);
   viewHolder.content = (TextView) itemView.findViewById(R.id.tv_noteContent);
   viewHolder.content.setLines(3);
   viewHolder.syn = (ImageView) itemView.findViewById(R.id.iv_noteSyn);
   viewHolder.att = (ImageView) itemView.findViewById(R.id.iv_noteAtt);
   viewHolder.date = (TextView) itemView.findViewById(R.id.tv_noteDate);
   viewHolder.week = (TextView) itemView.findViewById(R.id.tv_noteWeek);
   viewHolder.ll_section = itemView
     .findViewById(R.id.ll_note_item_section);
   viewHolder.ll_cell = itemView.findViewById(R.id.ll_note_item_cell);
   viewHolder.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
   itemView.setTag(viewHolder);
   itemView.setLayoutParams(new ListView.LayoutParams(
     LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
   this.listViewcell = itemView;
  }

  public ListViewCell_Time(View itemView) {
   viewHolder = (ViewHolder_Time) itemView.getTag();
   itemView.setTag(viewHolder);
   this.listViewcell = itemView;
  }

  public void setType(boolean _IsSection) {
   IsSection = _IsSection;
   viewHolder.IsSection = IsSection;
   if (IsSection) {
    viewHolder.ll_cell.setVisibility(View.GONE);
    viewHolder.ll_section.setVisibility(View.VISIBLE);
   } else {
    viewHolder.ll_cell.setVisibility(View.VISIBLE);
    viewHolder.ll_section.setVisibility(View.GONE);
   }
  }

  public void setNote(Note note) {
   if (note != null) {
    this.listViewcell.setId(note.id);
    SpannableStringBuilder nameStrBuilder = new SpannableStringBuilder(
      note.title);
    EmojiParser.getEmojiSpan(nameStrBuilder, 20,
      viewHolder.name.getLineHeight());
    if (nameStrBuilder.length() > 0) {
     viewHolder.name.setText(nameStrBuilder);
    } else {
     viewHolder.name.setText(context.getText(R.string.note_noTitle));
    }
    if (needSync(note.id)) {
     viewHolder.syn.setImageResource(R.drawable.note_item_list_no_syn);
     viewHolder.syn.setVisibility(View.VISIBLE);
    } else {
     viewHolder.syn.setVisibility(View.GONE);
    }
    // Day and weekday come from the same time field that sorts and groups the notes.
    if(curNotesOrder==CEATE_TIME_ORDER){
	    viewHolder.date.setText(DateTools.timestampToStr(note.createTime,
	      "d"));
	    viewHolder.week.setText(DateTools.getWeek(new java.sql.Date(
	      note.createTime)));
    }else{
	    viewHolder.date.setText(DateTools.timestampToStr(note.modifyTime,
	      "d"));
	    viewHolder.week.setText(DateTools.getWeek(new java.sql.Date(
	      note.modifyTime)));
    }

    String content = note.content;
    content = HTMLUtil.parse(content);
    SpannableStringBuilder style = new SpannableStringBuilder(content);
    EmojiParser.getEmojiSpan(style, 200, viewHolder.content.getLineHeight());
    viewHolder.content.setText(style);
    // 显示图标
    ArrayList<Resource> resources = LogicCore.getInstance().getResources(
      note.id);
    if (resources.size() != 0) {
     for (Resource r : resources) {
      if (ResourceType.isImage(r.type)) {
       viewHolder.att
         .setImageResource(R.drawable.note_item_list_photo_icon);
       viewHolder.att.setVisibility(View.VISIBLE);
      } else {
       viewHolder.att
         .setImageResource(R.drawable.note_item_list_attachment);
       viewHolder.att.setVisibility(View.VISIBLE);
       break;
      }
     }
    } else {
     viewHolder.att.setVisibility(View.GONE);
    }
   }
  }

  public void setNote(Note note, int count) {
   if (note != null) {
    String timeFormat = null;
    if (curNotesOrder == CEATE_TIME_ORDER) {
     timeFormat = DateTools
       .timestampToStr(note.createTime, "yyyy年M月");
    } else {
     timeFormat = DateTools
       .timestampToStr(note.modifyTime, "yyyy年M月");
    }
    timeFormat = timeFormat + "(" + count + ")";
    viewHolder.tv_title.setText(timeFormat);
   }
  }
 }

 /**
  * Grid cell for thumbnail mode. Unlike the list cells, its tag is the cell object itself, and it
  * has no section variant.
  */
 public class ListViewCell_Thumbnail {

  TextView name;
  TextView content;
  ImageView picture;
  ImageView att;
  View ll_pic;
  View ll_content;
  Note note;
  View listViewcell;

  public ListViewCell_Thumbnail() {
   View itemView = LayoutInflater.from(context).inflate(
     R.layout.note_item_thumbnail, null);
   this.name = (TextView) itemView.findViewById(R.id.tv_noteTitle);
   this.name.setSingleLine(true);
   this.name.setEllipsize(TextUtils.TruncateAt.END);
   this.content = (TextView) itemView.findViewById(R.id.tv_noteContent);
   this.picture = (ImageView) itemView.findViewById(R.id.iv_notePic);
   // Sizes come from this view's current width W, so layout must have run before cells are built.
   // A cell is (W - 30dp) / 3 wide. For W = 480 at density 1.5, that is (480 - 45) / 3 = 145, the
   // picture is 138 x 133, and the cell is 145 x 169.
   this.picture
     .setLayoutParams(new LinearLayout.LayoutParams(
       (int) ((NoteListView.this.getWidth() - (int) (30 * Define.DENSITY)) / 3.0 - (int) (5 * Define.DENSITY)),
       (int) ((NoteListView.this.getWidth() - (int) (30 * Define.DENSITY)) / 3.0)
         - (int) (8 * Define.DENSITY)));
   this.att = (ImageView) itemView.findViewById(R.id.iv_noteAtt);
   this.ll_pic = itemView.findViewById(R.id.ll_notePic);
   this.ll_content = itemView.findViewById(R.id.ll_noteContent);
   itemView.setTag(this);
   // The extra 16dp of cell height leaves room below the square picture area.
   itemView.setLayoutParams(new GridView.LayoutParams(
     (int) ((NoteListView.this.getWidth() - (int) (30 * Define.DENSITY)) / 3.0),
     (int) ((NoteListView.this.getWidth() - (int) (30 * Define.DENSITY)) / 3.0)
       + (int) (16 * Define.DENSITY)));
   this.listViewcell = itemView;
  }

  public void setNote(Note note) {
   if (note != null) {
    this.listViewcell.setId(note.id);
    SpannableStringBuilder nameStrBuilder = new SpannableStringBuilder(
      note.title);
    EmojiParser.getEmojiSpan(nameStrBuilder, 20,
      this.name.getLineHeight());
    if (nameStrBuilder.length() > 0) {
     this.name.setText(nameStrBuilder);
    } else {
     this.name.setText(context.getText(R.string.note_noTitle));
    }

    String content = note.content;
    content = HTMLUtil.parse(content);
    SpannableStringBuilder style = new SpannableStringBuilder(content);
    EmojiParser.getEmojiSpan(style, 200, this.content.getLineHeight());
    this.content.setText(style);
    // 显示图标
    ArrayList<Resource> resources = LogicCore.getInstance().getResources(
      note.id);
    // A note without resources shows only its text and no attachment badge.
    if (resources.size() == 0) {
     this.picture.setVisibility(View.GONE);
     ll_pic.setVisibility(View.GONE);
     att.setVisibility(View.GONE);
     ll_content.setVisibility(View.VISIBLE);
    } else {
     // Only the first resource is used for the thumbnail. An IOException is swallowed and treated
     // like a null bitmap.
     Bitmap bm = null;
     try {
      bm = ThumbnailUtil.getThumbnail(resources.get(0));
     } catch (IOException e) {
     }
     // Without a bitmap the cell falls back to the text layout. The attachment badge is still
     // shown because the note has resources.
     if (bm == null) {
      this.picture.setVisibility(View.GONE);
      ll_pic.setVisibility(View.GONE);
      ll_content.setVisibility(View.VISIBLE);
     } else {
      this.picture.setImageBitmap(bm);
      this.picture.setVisibility(View.VISIBLE);
      ll_content.setVisibility(View.GONE);
      ll_pic.setVisibility(View.VISIBLE);
     }
     // The badge is shown for any note that has at least one resource, whether or not a thumbnail
     // was made.
     this.att
       .setImageResource(R.drawable.note_item_thumbnail_attachment);
     this.att.setVisibility(View.VISIBLE);
    }
   }
  }
 }

 /**
  * Grid adapter over the flat notes list. It must be rebuilt or refreshed after notes changes,
  * which changViewMode does on every load.
  */
 public class NoteListAdapter extends BaseAdapter {

  @Override
  public final int getCount() {
   return notes.size();
  }

  @Override
  public final Object getItem(int position) {
   return notes.get(position);
  }

  @Override
  public final long getItemId(int position) {
   // The item id is the position. Click handlers use the cell's view id (the note id) instead.
   return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
   View v = convertView;
   // Cells are built only when there is nothing to recycle. Every view, new or reused, then gets
   // the current note's data through the tag.
   if (v == null) {
    ListViewCell_Thumbnail item = new ListViewCell_Thumbnail();
    v = item.listViewcell;
    v.setTag(item);
   }

   ListViewCell_Thumbnail item = (ListViewCell_Thumbnail) v.getTag();
   Note note = notes.get(position);
   item.setNote(note);

   return v;
  }

 }

 static class ViewHolder {
  TextView name;
  TextView content;
  ImageView picture;
 }

 /**
  * Child views of one inflated list row. IsSection records whether the last setType made the row a
  * header.
  */
 public static class ViewHolder_List {
  boolean IsSection;
  TextView title;
  ImageView syn;
  TextView time;
  View ll_section;
  View ll_cell;
  TextView tv_title;
 }

 public static class ViewHolder_Detail {
  boolean IsSection;
  TextView name;
  TextView content;
  TextView time;
  ImageView syn;
  ImageView att;
  View ll_section;
  View ll_cell;
  TextView tv_title;
 }

 public static class ViewHolder_Time {
  boolean IsSection;
  TextView name;
  TextView content;
  ImageView syn;
  ImageView att;
  TextView date;
  TextView week;
  View ll_section;
  View ll_cell;
  TextView tv_title;
 }

 /**
  * Only queues LOAD_START. Notes are re-read and the adapter is rebuilt in later main-thread
  * messages.
  */
 @Override
 public void load() {
  handler.sendEmptyMessage(LOAD_START);
 }

 /**
  * Same as load(), but the app's background image is reapplied first in case it changed.
  */
 @Override
 public void refresh() {
  setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
  handler.sendEmptyMessage(LOAD_START);
 }

 /**
  * Handles results of activities started by commands or by this view. The selected note is looked
  * up once for every request code.
  */
 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  // curSelectedId is still the last long-pressed note, which the send commands' results refer to.
  Note note = LogicCore.getInstance().getNote(curSelectedId);
  switch (requestCode) {
  // Works only with the sendSinaCommand instance created by the send menu. A result code of 1
  // sends the selected note.
  case 3:// 新浪分享
   if (resultCode == 1) {
    sendSinaCommand.send(note);
   }
   break;
  // A result code of 12 carries a "verifier" extra, which is handed to the stored Tencent command.
  case 12:// 腾讯分享
   if (resultCode == 12) {
    String verifier = data.getExtras().getString("verifier");
    sendTencentCommand.achieveVerifier(verifier);
   }
   break;
  case 21:// 相机软件图片捕获
   Command command;
   String imagePath = cameraCommand.getFilePath();
   // The file holds a picture only if the camera actually saved one (Android may create it empty
   // for the camera). A cancelled capture creates no note.
   if (new File(imagePath).length() > 0) {
    command = new NewNoteFromPicCommand(NoteListView.this,
      getNoteBookId(), new String[] { imagePath });
    command.execute();
   }
   break;
  // Gallery pick: the content Uri is resolved to a file path through MediaStore's DATA column, and
  // the file is copied into resourcePath under a millisecond-time .png name.
  case 20:// 获取相册图片
   if (data != null) {
    Uri originalUri = data.getData();
    String[] proj = { MediaStore.Images.Media.DATA };
    // managedQuery ties the cursor to the activity. The first row holds the path.
    Cursor cursor = context.managedQuery(originalUri, proj, null, null,
      null);
    if (cursor != null) {
     int column_index = cursor
       .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
     cursor.moveToFirst();
     String path = cursor.getString(column_index);
     String savePicName = System.currentTimeMillis() + ".png";
     String savePicPath = CloudNoteApp.getInstance().resourcePath
       + savePicName;
     FileUtil.copyFile(path, savePicPath);
     // A note is created only if the copy exists, so a failed copy adds no note.
     if (new File(savePicPath).exists()) {
      command = new NewNoteFromPicCommand(NoteListView.this,
        getNoteBookId(), new String[] { savePicPath });
      command.execute();
     }
    }
   }
   break;
  case 16:// 网页剪辑
   // A screenshot becomes a picture note, as the camera's does; a content clip becomes a new note
   // of this notebook, one paragraph a line.
   if (data != null && data.hasExtra("screenshot")) {
    command = new NewNoteFromPicCommand(NoteListView.this,
      getNoteBookId(), new String[] { data.getStringExtra("screenshot") });
    command.execute();
   } else if (data != null && data.hasExtra("content")) {
    // Both timestamps are set to the current time.
    long now = System.currentTimeMillis();
    // The clip text is HTML-encoded and each newline starts a new paragraph, so "a\nb" becomes
    // <p><span>a</span></p><p><span>b</span></p>. load() then shows the new note.
    LogicCore.getInstance().createNote(new Note(-1, -1, -1, getNoteBookId(), now, now, -1, "",
      "<p><span>" + TextUtils.htmlEncode(data.getStringExtra("content")).replace("\n", "</span></p><p><span>") + "</span></p>",
      -1, -1, 3, -1));
    load();
   }
   break;
  }
 }

 /**
  * The menu is cleared and inflated again each time it is prepared, so its items never pile up.
  */
 @Override
 public boolean onPrepareOptionsMenu(Menu menu) {
  menu.clear();
  context.getMenuInflater().inflate(R.menu.menu_note_list, menu);
  return true;
 }

 /**
  * The item id is posted to optionMenuHandler after 200 ms. Returning true marks the selection as
  * handled.
  */
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  optionMenuHandler.sendEmptyMessageDelayed(item.getItemId(), 200L);
  return true;
 }

 /**
  * Target notebook for new notes. In the all-notes listing (-2) it is the current user's default
  * notebook, otherwise the notebook on screen.
  */
 private int getNoteBookId() {
  int notebookId;
  if (this.notebookId == -2) {
   NoteBook nb = LogicCore.getInstance().getDefaultNoteBook(
     LogicCore.getInstance().getCurrentUserId());
   notebookId = nb.id;
  } else {
   notebookId = this.notebookId;
  }
  return notebookId;
 }

 /**
  * Drop-down that picks a view mode or sort order. A new instance is built on every open. The
  * current choices are highlighted and persisted in appState when changed.
  */
 public class ViewModePopup {
  PopupWindow popupWindow;
  View view;
  View ll_note_list;
  View ll_note_detail;
  View ll_note_time;
  View ll_note_thumbnail;
  View ll_note_modifytime;
  View ll_note_createtime;

  /**
   * The content view is inflated once per popup. popupWindow stays null until show(), so every
   * listener checks it before dismissing.
   */
  public ViewModePopup() {
   LayoutInflater inflater = (LayoutInflater) context
     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   view = inflater.inflate(R.layout.note_list_view_mode, null);
   // A touch on the content that reaches this listener closes the popup and is consumed.
   view.setOnTouchListener(new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
     if (popupWindow != null) {
      popupWindow.dismiss();
     }
     return true;
    }
   });
   // Back closes the popup. Returning false lets the key event carry on.
   view.setOnKeyListener(new OnKeyListener() {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
     if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (popupWindow != null) {
       popupWindow.dismiss();
      }
     }
     return false;
    }
   });
   ll_note_list = view.findViewById(R.id.ll_note_list);
   ll_note_list.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     // The field is set before viewModeState(), which highlights by reading curViewMode.
     curViewMode = VIEW_MODE_LIST;
     viewModeState();
     // viewModeHandler ignores the message code. A 200 ms delay later it rebinds the current notes
     // in the new mode without reloading them.
     viewModeHandler.sendEmptyMessageDelayed(VIEW_MODE_LIST, 200L);
     if (popupWindow != null) {
      popupWindow.dismiss();
     }
     // Saved after the switch so that the next constructor's initButtons restores this mode.
     CloudNoteApp.getInstance().appState.curViewMode = curViewMode;
     CloudNoteApp.getInstance().persistSave();
    }
   });
   ll_note_detail = view.findViewById(R.id.ll_note_detail);
   ll_note_detail.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     curViewMode = VIEW_MODE_DETAIL;
     viewModeState();
     viewModeHandler.sendEmptyMessageDelayed(VIEW_MODE_DETAIL, 200L);
     if (popupWindow != null) {
      popupWindow.dismiss();
     }
     CloudNoteApp.getInstance().appState.curViewMode = curViewMode;
     CloudNoteApp.getInstance().persistSave();
    }
   });
   ll_note_time = view.findViewById(R.id.ll_note_time);
   ll_note_time.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     curViewMode = VIEW_MODE_TIME;
     viewModeState();
     viewModeHandler.sendEmptyMessageDelayed(VIEW_MODE_TIME, 200L);
     if (popupWindow != null) {
      popupWindow.dismiss();
     }
     CloudNoteApp.getInstance().appState.curViewMode = curViewMode;
     CloudNoteApp.getInstance().persistSave();
    }
   });
   ll_note_thumbnail = view.findViewById(R.id.ll_note_thumbnail);
   ll_note_thumbnail.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     curViewMode = VIEW_MODE_THUMBNAIL;
     viewModeState();
     viewModeHandler.sendEmptyMessageDelayed(VIEW_MODE_THUMBNAIL, 200L);
     if (popupWindow != null) {
      popupWindow.dismiss();
     }
     CloudNoteApp.getInstance().appState.curViewMode = curViewMode;
     CloudNoteApp.getInstance().persistSave();
    }
   });
   ll_note_modifytime = view.findViewById(R.id.ll_note_modifytime);
   ll_note_modifytime.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     // A sort change needs a full load(), because notes are fetched in the new order and regrouped
     // by the other time field.
     curNotesOrder = MODIFY_TIME_ORDER;
     sortModeState();
     // load() only queues messages, so the popup is dismissed and the order is saved before the
     // reload runs.
     load();
     if (popupWindow != null) {
      popupWindow.dismiss();
     }
     CloudNoteApp.getInstance().appState.curNotesOrder = curNotesOrder;
     CloudNoteApp.getInstance().persistSave();
    }
   });
   ll_note_createtime = view.findViewById(R.id.ll_note_createtime);
   ll_note_createtime.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     curNotesOrder = CEATE_TIME_ORDER;
     sortModeState();
     load();
     if (popupWindow != null) {
      popupWindow.dismiss();
     }
     CloudNoteApp.getInstance().appState.curNotesOrder = curNotesOrder;
     CloudNoteApp.getInstance().persistSave();
    }
   });
  }

  /**
   * Clears all four view-mode rows, then marks the row that matches curViewMode. The rows from the
   * other mode never stay highlighted.
   */
  public void viewModeState() {
   ll_note_list.setBackgroundDrawable(null);
   ll_note_detail.setBackgroundDrawable(null);
   ll_note_time.setBackgroundDrawable(null);
   ll_note_thumbnail.setBackgroundDrawable(null);
   switch (curViewMode) {
   case VIEW_MODE_LIST:
    ll_note_list.setBackgroundResource(R.drawable.viewbg);
    break;
   case VIEW_MODE_DETAIL:
    ll_note_detail.setBackgroundResource(R.drawable.viewbg);
    break;
   case VIEW_MODE_TIME:
    ll_note_time.setBackgroundResource(R.drawable.viewbg);
    break;
   case VIEW_MODE_THUMBNAIL:
    ll_note_thumbnail.setBackgroundResource(R.drawable.viewbg);
    break;
   }
  }

  /**
   * Same approach for the two sort rows, using the order drawable.
   */
  public void sortModeState() {
   ll_note_createtime.setBackgroundDrawable(null);
   ll_note_modifytime.setBackgroundDrawable(null);
   switch (curNotesOrder) {
   case MODIFY_TIME_ORDER:
    ll_note_modifytime.setBackgroundResource(R.drawable.order);
    break;
   case CEATE_TIME_ORDER:
    ll_note_createtime.setBackgroundResource(R.drawable.order);
    break;
   }
  }

  /**
   * The popup is 200dp wide and focusable so that it receives key events such as back.
   */
  public void show() {
   this.popupWindow = new PopupWindow(view, (int) (200 * Define.DENSITY),
     LayoutParams.WRAP_CONTENT);
   this.popupWindow.setFocusable(true);
   this.popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
   int[] location = new int[2];
   View rltop = findViewById(R.id.rl_topbar);
   rltop.getLocationOnScreen(location);
   // Centered horizontally and placed just under the top bar, raised 6dp. For example, W = 480 at
   // density 1.5 gives a 300px popup at x = 90, and a top bar at screen y 38 that is 72 tall gives
   // y = 38 + 72 - 9 = 101.
   popupWindow.showAtLocation(NoteListView.this, Gravity.NO_GRAVITY,
     (NoteListView.this.getWidth() - popupWindow.getWidth()) / 2, rltop.getHeight() + location[1]
       - (int) (6 * Define.DENSITY));
   Log.d("cloudnote","NoteListView show() + width"+NoteListView.this.getWidth()+"heihgt"+NoteListView.this.getHeight());
   Log.d("cloudnote","NoteListView show() + popupWindowwidth"+popupWindow.getWidth()+"popupWindowheihgt"+popupWindow.getHeight());
   // Highlights are applied after the popup is shown, from the current curViewMode and
   // curNotesOrder.
   viewModeState();
   sortModeState();
  }

 }

}
