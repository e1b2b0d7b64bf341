/*
 * Runs the screen for writing and viewing one note. It builds the layout, places a rich-text
 * Editor in a scroll container, and turns taps on menu tiles, buttons and context menus into
 * Handler messages that run commands or start other activities. Those activities report back
 * through onActivityResult by request code. Each returned picture, file, clip or map image is
 * stored as a Resource of the note and inserted at the editor caret. The modified flag together
 * with editor.isModified() decides whether saveNote writes anything, and leave() saves, drops an
 * empty newly created note and recycles the editor.
 */
package com.selsario.cloudnote.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.AttachmentActivity;
import com.selsario.cloudnote.activity.FileManagerActivity;
import com.selsario.cloudnote.activity.HandWritingActivity;
import com.selsario.cloudnote.activity.WebClipperActivity;
import com.selsario.cloudnote.command.BackCommand;
import com.selsario.cloudnote.command.CameraCommand;
import com.selsario.cloudnote.command.Command;
import com.selsario.cloudnote.command.DeleteNoteCommand;
import com.selsario.cloudnote.command.MoveNoteCommand;
import com.selsario.cloudnote.command.SelectFileCommand;
import com.selsario.cloudnote.command.SelectPictureCommand;
import com.selsario.cloudnote.command.SendEmailCommand;
import com.selsario.cloudnote.command.SendSinaCommand;
import com.selsario.cloudnote.command.SendSmsCommand;
import com.selsario.cloudnote.command.SendTencentCommand;
import com.selsario.cloudnote.component.EmojiKeyboard;
import com.selsario.cloudnote.component.GestureViewFlipper;
import com.selsario.cloudnote.component.GestureViewFlipper.ViewChangedListener;
import com.selsario.cloudnote.component.IndexShowView;
import com.selsario.cloudnote.component.RecordStateView;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.define.ResourceType;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.command.DeleteCommand;
import com.selsario.cloudnote.editor.command.EnterCommand;
import com.selsario.cloudnote.editor.command.InputCheckboxCommand;
import com.selsario.cloudnote.editor.command.InputEmojiCommand;
import com.selsario.cloudnote.editor.command.InputFileCommand;
import com.selsario.cloudnote.editor.command.InputListStyleCommand;
import com.selsario.cloudnote.editor.command.InputPictureCommand;
import com.selsario.cloudnote.editor.command.InputTextCommand;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.io.TextProcess;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.editor.view.EditScrollView;
import com.selsario.cloudnote.map.NoteMap;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.AudioUtil;
import com.selsario.cloudnote.util.EmojiParser;
import com.selsario.cloudnote.util.FileUtil;
import com.selsario.cloudnote.view.base.BaseView;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class NewNoteView extends BaseView{
	/**
	 * Set in startRecording and set back to null when prepare or start fails or in stopRecording,
	 * so a non-null value means a recording is running; back, save, leave and voice input all test
	 * it.
	 */
	private MediaRecorder recorder;
	/**
	 * Path of the current or last recording, built in startRecording and read again by
	 * saveRecordFile and by the delete-record case after the recorder has stopped.
	 */
	private String audioPath;
	private Note note;
	/**
	 * Kept after execute so that request code 21 in onActivityResult can reopen the exact file
	 * path the camera was given.
	 */
	private CameraCommand cameraCommand;
	private Editor editor;
	private RecognizerDialog voiceInputDialog;
	/**
	 * Raised by title edits, undo, redo and inserted resources; edits inside the editor are
	 * tracked by the editor's own flag, and saveNote clears both.
	 */
	private boolean modified;
	/**
	 * True only for the constructor that inserts a new note row; leave() uses it to delete that
	 * row again when the note stayed empty.
	 */
	private boolean isCreated;
	/**
	 * These codes are both Handler message codes and view ids: initMenu gives each menu tile its
	 * constant as id, so the touch listener can send v.getId() directly as the message code.
	 */
	private final int MENU_CAMERA=1,MENU_PHOTO=2,MENU_ATTACHMENT=3,MENU_RECORD=4,MENU_RECORD_SAVE=5,MENU_RECORD_DELETE=6,MENU_EMOJI=7,MENU_FILE=8,
	MENU_WEB=9,MENU_MAP=10,MENU_CHECKBOX=11,MENU_NUMLIST=12,MENU_SYMBOLLIST=13,MENU_SEND=16,MENU_MOVE=17,MENU_DELETE=18,MENU_SEND_EMAIL=19,MENU_SEND_SMS=20,MENU_HANDWRITING=21,MENU_HANDWRITING_WITH_BACKGROUD=22;
	/**
	 * Handled by contextHandler, which getContextHandler hands out, like the private send codes
	 * above.
	 */
	public final int MENU_SINA=14, MENU_TENCENT=15;

	/**
	 * Bound to the looper of the thread that constructs the view; most messages arrive 200 ms
	 * after a tile is released or a context item is picked, and the switch ignores any code it
	 * does not list.
	 */
	private Handler menuHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case MENU_CAMERA:
				// The name is the current time in milliseconds, so two shots only clash if they
				// start in the same millisecond.
				String savePicName=System.currentTimeMillis()+".png";
				String savePicPath=CloudNoteApp.getInstance().resourcePath+savePicName;
				// Kept in the cameraCommand field so that the result for request code 21 can check
				// the same file.
				cameraCommand=new CameraCommand(NewNoteView.this,savePicPath);
				cameraCommand.execute();
				break;
			case MENU_PHOTO:
				Command photoCommand=new SelectPictureCommand(NewNoteView.this);
				photoCommand.execute();
				break;
			case MENU_ATTACHMENT:
				// Opens the attachment list with mode false and all of this note's resources; the
				// result under request code 1 removes the resources the user deleted there.
				Intent intent = new Intent(context,AttachmentActivity.class);   
		        Bundle data=new Bundle();
		        data.putBoolean("mode", false);
		        data.putSerializable("Resource", LogicCore.getInstance().getResources(note.id));
		        intent.putExtras(data);
	        	context.startActivityForResult(intent, 1);
	        	break;
			case MENU_RECORD:
				startRecording();
				break;
			case MENU_RECORD_SAVE:
				// The recorder is stopped and released first so the file on disk is complete
				// before saveRecordFile checks that it exists and reads its length.
				stopRecording();
				saveRecordFile();
				refresh();
				break;
			case MENU_RECORD_DELETE:
				// Discarding the recording only removes the file; no resource is created, so
				// nothing refers to it.
				stopRecording();
				FileUtil.delFile(audioPath);
				break;
			case MENU_EMOJI:
				// The menu panel is hidden and the emoji panel shown after 100 ms, after the
				// tile's touch has finished.
				postDelayed(new Runnable(){
					public void run(){
						NewNoteView.this.findViewById(R.id.container_menu).setVisibility(View.GONE);
						NewNoteView.this.findViewById(R.id.container_emoji).setVisibility(View.VISIBLE);
					}
				},100);
				break;
			case MENU_FILE:
				Command selectFileCommand=new SelectFileCommand(NewNoteView.this);
				selectFileCommand.execute();
				break;
			case MENU_WEB:
		        Intent web=new Intent(context,WebClipperActivity.class);
		        context.startActivityForResult(web, 16);
				break;
			case MENU_MAP: 
				try {  
		            // NoteMap is only started when the Maps class can be loaded; otherwise the
		            // catch shows a toast and nothing is launched.
		            Class.forName("com.google.android.maps.MapActivity");  
		            Intent geoView=new Intent(context,NoteMap.class);
		            // Request code 22; the result brings back a map image and a location, which
		            // are stored on the note.
		            context.startActivityForResult(geoView, 22);
		        } catch (ClassNotFoundException e) {  
		            //不支持地图  
		            Toast.makeText(context, R.string.dontSupportMap, Toast.LENGTH_SHORT).show();  
		        } 
				break;
			case MENU_CHECKBOX:
		 		// A caret position of at least 1 is required before inserting; with a lower
		 		// position the tap does nothing. Most insertions in this view use the same check.
		 		if(editor.getCaret().getCp()>=1){
					editor.addCommand(new InputCheckboxCommand(editor.getCaret().getCp(),editor.getCaret().isAtBack()));
		 		}
				break;
			case MENU_NUMLIST:
		 		if(editor.getCaret().getCp()>=1){
					// The flag is true for the numbered list here and false for the symbol list
					// below; both insert at the caret position.
					editor.addCommand(new InputListStyleCommand(editor.getCaret().getCp(),true));
		 		}
		 		break;
			case MENU_SYMBOLLIST:
		 		if(editor.getCaret().getCp()>=1){
					editor.addCommand(new InputListStyleCommand(editor.getCaret().getCp(),false));
		 		}
				break;
			case MENU_HANDWRITING:
		        Intent handwriting=new Intent(context,HandWritingActivity.class);
		        context.startActivityForResult(handwriting, 17);
				break;
			case MENU_HANDWRITING_WITH_BACKGROUD:
				Intent handwriting_with_backgroud=new Intent(context,HandWritingActivity.class);
		        // Differs from MENU_HANDWRITING only by this extra; both come back under request
		        // code 17 with a filePath.
		        handwriting_with_backgroud.putExtra("backgroud", "");
		        context.startActivityForResult(handwriting_with_backgroud, 17);
				break;
			}
		}
	};
	
	/**
	 * Handles note-level operations from the context menus: sending, moving and deleting the whole
	 * note, plus the weibo send codes.
	 */
	private Handler contextHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case MENU_SINA:
				// Stored in a field because the later results for request codes 3 and 12 continue
				// this same command.
				sendSinaCommand=new SendSinaCommand(NewNoteView.this,note);
				sendSinaCommand.execute();
				break;
			case MENU_TENCENT:
				sendTencentCommand=new SendTencentCommand(NewNoteView.this,note);
				sendTencentCommand.execute();
				break;
			case MENU_SEND:
				// Send does not act directly; it opens the title field's context menu, which
				// sendListener fills with the send targets.
				NewNoteView.this.findViewById(R.id.input_noteTitle).showContextMenu();
				break;
			case MENU_MOVE:
				// MoveNoteCommand works on a list, so the single current note is wrapped in a
				// one-element list.
				ArrayList<Note> noteList=new ArrayList<Note>();
				noteList.add(note);
				Command moveCommand=new MoveNoteCommand(NewNoteView.this,noteList);
				moveCommand.execute();
				break;
			case MENU_DELETE:
				// The delete command is given a BackCommand for this view as well as the note.
				Command deleteCommand=new DeleteNoteCommand(NewNoteView.this,note,new BackCommand(NewNoteView.this));
				deleteCommand.execute();
				break;
			case MENU_SEND_EMAIL:
				Command sendEmailCommand=new SendEmailCommand(NewNoteView.this,note);
				sendEmailCommand.execute();
				break;
			case MENU_SEND_SMS:
				Command sendSmsCommand=new SendSmsCommand(NewNoteView.this,note);
				sendSmsCommand.execute();
				break;
			}
		}
	};
	
	/**
	 * Creates a new note in the given notebook and opens it in edit mode. The note and its id must
	 * exist before the init methods run, because the title, menu and result handlers all read note
	 * and note.id.
	 */
	public NewNoteView(ActivityController context, int notebookId) {
		super(context);
		this.context=context;
		isCreated=true;
		// Both times are the same moment, and title and content start as empty strings; leave()
		// checks exactly these to decide whether to delete the row again.
		note=new Note(-1,-1,-1,notebookId,System.currentTimeMillis(),System.currentTimeMillis(),-1,"","",-1,-1,3,-1);
		// The row id returned by createNote, cast from long to int, becomes note.id, so resources
		// created later point at this row.
		note.id=(int)LogicCore.getInstance().createNote(note);
		addView(LayoutInflater.from(context).inflate(R.layout.new_note, null), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
		initialize();
		initButtons();
		initEmoji();
		initEditor();
		// Called only after initEditor, which creates editor and registers the mode listener that
		// shows or hides the editing controls.
		editor.setEditorMode(true);
		initMenu();
		initVoiceInput();
	}

	/**
	 * Opens an existing note loaded by its id in view mode; isCreated stays false, so leave()
	 * never deletes this note.
	 */
	public NewNoteView(ActivityController context, int notebookId,int noteId){
		super(context);
		this.context=context;
		isCreated=false;
		note=LogicCore.getInstance().getNote(noteId);
		addView(LayoutInflater.from(context).inflate(R.layout.new_note, null), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
		initialize();
		initButtons();
		initEmoji();
		initEditor();
		editor.setEditorMode(false);
		initMenu();
		initVoiceInput();
	}
	
	private void initVoiceInput() {
		// Results from one dialog session build up in text. onEnd inserts any text at the caret
		// and then resets it, so the next session starts empty.
		voiceInputDialog=new RecognizerDialog(context,"appid=YOUR_APP_ID");
		// Passes the "sms" engine with no further parameters to the recognizer dialog.
		voiceInputDialog.setEngine("sms",null,null);
		voiceInputDialog.setListener(new RecognizerDialogListener(){
			String text="";
			public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
				// Only the first result of each batch is appended; results of one dialog session
				// are joined in order until onEnd.
				text+=results.get(0).text;
			}
			public void onEnd(SpeechError error) {
				// The caret is read from Editor.getInstance() rather than the editor field, and
				// text that arrived is inserted even when onEnd reports an error.
				if(text.length()>0 && Editor.getInstance().getCaret().getCp()>=1){
					editor.addCommand(new InputTextCommand(Editor.getInstance().getCaret().getCp(),Editor.getInstance().getCaret().isAtBack(),text));
				}
				text="";
			}
		});
	}

	/**
	 * Fills the title field from the note, turning emoji codes into spans sized to the field's
	 * line height, and marks the note modified on any later edit.
	 */
	private void initialize() {
		EditText input_noteTitle=(EditText)findViewById(R.id.input_noteTitle);
		if(note!=null)
			input_noteTitle.setText(EmojiParser.getEmojiSpan(note.title, input_noteTitle.getLineHeight()));
		// The watcher is added after setText, so loading the stored title does not mark the note
		// modified, while every later change does.
		input_noteTitle.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				modified=true;
			}
		});
	}
	
	/**
	 * Builds the two-page swipeable insert menu with a two-dot page indicator, and wires every
	 * tile to menuHandler through one shared touch listener.
	 */
	private void initMenu() {
		LinearLayout container_menu=(LinearLayout)findViewById(R.id.container_menu);
		final GestureViewFlipper flipper=(GestureViewFlipper)container_menu.findViewById(R.id.flipper_menu);
		flipper.addView(LayoutInflater.from(context).inflate(R.layout.new_note_menu1, null),new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		flipper.addView(LayoutInflater.from(context).inflate(R.layout.new_note_menu2, null),new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		
		final IndexShowView view=new IndexShowView(getActivityContext(),2);
		view.setCurIndex(0);
		LinearLayout container_indexshow=(LinearLayout)container_menu.findViewById(R.id.container_indexshow);
		container_indexshow.addView(view);
		
		// Keeps the page indicator in step with the flipper; for example, a swipe to the second
		// page calls setCurIndex(1) and redraws.
		flipper.setViewChangedListener(new ViewChangedListener(){
			public void changeView(final int index) {
				view.setCurIndex(index);
				view.invalidate();
			}
		});
		
		//初始化菜单项，手指抬起时按视图id发送菜单消息
		OnTouchListener touchListener=new OnTouchListener(){
			// Every event is passed to the flipper first, so a swipe that starts on a tile still
			// turns the page; returning false lets the tile handle the event as usual.
			public boolean onTouch(View v, MotionEvent event) {
				flipper.onTouchEvent(event);
				Rect rect=new Rect();
				v.getHitRect(rect);
				if(event.getAction()==MotionEvent.ACTION_UP && rect.contains((int)event.getX(), (int)event.getY())){
					// Sends only when the finger lifts with coordinates inside the rectangle from
					// getHitRect; the id is the menu constant assigned below, delayed by 200 ms.
					menuHandler.sendEmptyMessageDelayed(v.getId(),200);
				}
				return false;
			}
		};
		View container_camera=findViewById(R.id.container_camera);
		// From here the tile's id is its menu constant, which is what the touch listener sends as
		// the message code.
		container_camera.setId(MENU_CAMERA);
		container_camera.setOnTouchListener(touchListener);
		View container_photo=findViewById(R.id.container_photo);
		container_photo.setId(MENU_PHOTO);
		container_photo.setOnTouchListener(touchListener);
		View container_record=findViewById(R.id.container_record);
		container_record.setId(MENU_RECORD);
		container_record.setOnTouchListener(touchListener);
		View container_file=findViewById(R.id.container_file);
		container_file.setId(MENU_FILE);
		container_file.setOnTouchListener(touchListener);
		View container_web=findViewById(R.id.container_web);
		container_web.setId(MENU_WEB);
		container_web.setOnTouchListener(touchListener);
		View container_map=findViewById(R.id.container_map);
		container_map.setId(MENU_MAP);
		container_map.setOnTouchListener(touchListener);
		View container_checkboxList=findViewById(R.id.container_checkboxList);
		container_checkboxList.setId(MENU_CHECKBOX);
		container_checkboxList.setOnTouchListener(touchListener);
		View container_numList=findViewById(R.id.container_numList);
		container_numList.setId(MENU_NUMLIST);
		container_numList.setOnTouchListener(touchListener);
		View container_symbolList=findViewById(R.id.container_symbolList);
		container_symbolList.setId(MENU_SYMBOLLIST);
		container_symbolList.setOnTouchListener(touchListener);
		View container_emoji=findViewById(R.id.container_emoji);
		container_emoji.setId(MENU_EMOJI);
		container_emoji.setOnTouchListener(touchListener);
		View container_handwriting=findViewById(R.id.container_handwriting);
		container_handwriting.setId(MENU_HANDWRITING);
		container_handwriting.setOnTouchListener(touchListener);
		// The attachment item shares the listener and starts the attachment list through
		// MENU_ATTACHMENT.
		View item_attachment=findViewById(R.id.item_attachment);
		item_attachment.setId(MENU_ATTACHMENT);
		item_attachment.setOnTouchListener(touchListener);
	}
	
	/**
	 * Each emoji the keyboard reports by its code is inserted at the caret, but only when the
	 * caret position is at least 1.
	 */
	private void initEmoji() {
		EmojiKeyboard emojiKeyboard=(EmojiKeyboard)findViewById(R.id.emoji_keyboard);
		emojiKeyboard.setListener(new EmojiKeyboard.EmojiClickListener(){
			public void click(int code) {
				if(editor.getCaret().getCp()>=1){
					editor.addCommand(new InputEmojiCommand(editor.getCaret().getCp(),editor.getCaret().isAtBack(),code));
				}
			}
		});
	}
	
	/**
	 * Places a new Editor inside the scroll container and gives the editor the container as its
	 * parent. It then registers the mode listener and loads the note's content last, once the
	 * editor is in place.
	 */
	private void initEditor(){
		EditScrollView container=(EditScrollView)findViewById(R.id.container_editor);
		this.editor=new Editor(context);
		container.addView(editor);
		editor.setParent(container);
		editor.setEditorModeChangeListener(new Editor.EditorModeChangeListener(){
			public void changeMode(boolean mode) {
				((EditText)findViewById(R.id.input_noteTitle)).setEnabled(mode);
				// In edit mode the edit bar and the save button show and the menu button hides;
				// view mode reverses this.
				findViewById(R.id.container_editmode).setVisibility(mode?View.VISIBLE:View.GONE);
				findViewById(R.id.btn_save).setVisibility(mode?View.VISIBLE:View.GONE);
				findViewById(R.id.btn_menu).setVisibility(mode?View.GONE:View.VISIBLE);
				// Leaving edit mode also closes the insert and emoji panels and clears any
				// selection, so no selection handles stay on screen.
				if(!mode){
					findViewById(R.id.container_menu).setVisibility(View.GONE);
					findViewById(R.id.container_emoji).setVisibility(View.GONE);
					editor.getSelection().reset();
					editor.refreshHandleView();
				}
			}
		});
		loadNote(note);
	}
	
	private void loadNote(final Note note){
		// TextProcess runs over the note before its content is handed to the editor.
		TextProcess tp=new TextProcess(note);
		tp.textProcess();
		// Empty content is loaded as an <emptychar/> marker; note.content itself stays empty.
		editor.loadData(note.content==null || note.content.equals("")?"<emptychar/>":note.content);
	}
	
	/**
	 * Wires the title bar: back and save both save a running recording into the note first, and
	 * the menu button and the title field each get their own context menu.
	 */
	private void initTopButtons() {
		final ImageButton btn_back=(ImageButton)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(recorder!=null){
					stopRecording();
					saveRecordFile();
				}
		        Command backCommand=new BackCommand(NewNoteView.this);
		        backCommand.execute();
			}});

		ImageButton btn_save=(ImageButton)findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
	            // Hides the soft keyboard before saving and before the editor switches to view
	            // mode.
	            im.hideSoftInputFromWindow(getWindowToken(), 0);
	            if(recorder!=null){
					stopRecording();
					saveRecordFile();
				}
	            saveNote();
	            // After saving, the editor goes back to view mode, which through the mode listener
	            // hides the editing controls.
	            editor.setEditorMode(false);
		}});

		// Each item posts its code to contextHandler after 200 ms rather than acting inside the
		// menu callback.
		View.OnCreateContextMenuListener menuListener=new View.OnCreateContextMenuListener(){
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
				menu.setHeaderIcon(android.R.drawable.ic_menu_more);
				menu.setHeaderTitle(R.string.noteOperate);
				MenuItem menu_send=menu.add(0,MENU_SEND,0,R.string.send);
				MenuItem menu_move=menu.add(0,MENU_MOVE,0,R.string.move);
				MenuItem menu_delete=menu.add(0,MENU_DELETE,0,R.string.delete);
				menu_delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					public boolean onMenuItemClick(MenuItem item) {
						contextHandler.sendEmptyMessageDelayed(MENU_DELETE,200);
						return true;
					}
				});
				
				menu_move.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					public boolean onMenuItemClick(MenuItem item) {
						contextHandler.sendEmptyMessageDelayed(MENU_MOVE,200);
						return true;
					}
				});
				
				menu_send.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					public boolean onMenuItemClick(MenuItem item) {
						contextHandler.sendEmptyMessageDelayed(MENU_SEND,200);
						return true;
					}
				});
			}
		};
		
		final ImageButton btn_menu=(ImageButton)findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// A plain tap on the menu button opens the context menu built by menuListener.
				btn_menu.showContextMenu();
			}
		});
		btn_menu.setOnCreateContextMenuListener(menuListener);
		
		View.OnCreateContextMenuListener sendListener=new View.OnCreateContextMenuListener(){
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
				// Clears the menu first, removing any items the title field itself put in, so only
				// the four send targets show.
				menu.clear();
				menu.setHeaderIcon(android.R.drawable.ic_menu_more);
				menu.setHeaderTitle(R.string.send);
				MenuItem menu_email=menu.add(0,MENU_SEND_EMAIL,0,R.string.sendEmail);
				MenuItem menu_sms=menu.add(0,MENU_SEND_SMS,0,R.string.sendSMS);
				MenuItem menu_sina=menu.add(0,MENU_SINA,0,R.string.sendSinaWeibo);
				MenuItem menu_tencent=menu.add(0,MENU_SINA,0,R.string.sendTencentWeibo);
				
				menu_sms.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					public boolean onMenuItemClick(MenuItem item) {
						contextHandler.sendEmptyMessageDelayed(MENU_SEND_SMS,200);
						return true;
					}
				});
				
				menu_email.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					public boolean onMenuItemClick(MenuItem item) {
						contextHandler.sendEmptyMessageDelayed(MENU_SEND_EMAIL,200);
						return true;
					}
				});
				
				menu_sina.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					public boolean onMenuItemClick(MenuItem item) {
						contextHandler.sendEmptyMessageDelayed(MENU_SINA,200);
						return true;
					}
				});

				menu_tencent.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					public boolean onMenuItemClick(MenuItem item) {
						contextHandler.sendEmptyMessageDelayed(MENU_TENCENT,200);
						return true;
					}
				});
			}
		};
		// The title field's long-press menu is the send menu, and MENU_SEND opens the same menu in
		// code.
		findViewById(R.id.input_noteTitle).setOnCreateContextMenuListener(sendListener);
	}

	/**
	 * Wires the edit bar: voice input, the insert menu, the recording indicator, undo, redo and
	 * the numbered-list shortcut.
	 */
	private void initEditModeButtons() {
		View.OnCreateContextMenuListener audioListener=new View.OnCreateContextMenuListener(){
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
				menu.setHeaderIcon(android.R.drawable.ic_menu_more);
				menu.setHeaderTitle(R.string.achieveAttachment);
				MenuItem menu_save=menu.add(0,MENU_RECORD_SAVE,0,R.string.saveRecord);
				MenuItem menu_delete=menu.add(0,MENU_RECORD_DELETE,0,R.string.deleteRecord);
				menu_save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					public boolean onMenuItemClick(MenuItem item) {
						menuHandler.sendEmptyMessageDelayed(MENU_RECORD_SAVE,200);
						return true;
					}
				});
				
				menu_delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					public boolean onMenuItemClick(MenuItem item) {
						menuHandler.sendEmptyMessageDelayed(MENU_RECORD_DELETE,200);
						return true;
					}
				});
			}
		};
		
		ImageButton btn_voiceinput=(ImageButton)findViewById(R.id.btn_voiceinput);
		btn_voiceinput.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Voice input is refused with a toast while a recording is running, that is while
				// recorder is non-null.
				if(recorder!=null){
					Toast.makeText(context, R.string.cantVoiceInput, Toast.LENGTH_SHORT).show();
				}else{
					voiceInputDialog.show();
				}
			}
		});
		ImageButton btn_showMenu=(ImageButton)findViewById(R.id.btn_showMenu);
		btn_showMenu.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Hides the keyboard, then shows the insert menu and hides the emoji panel after
				// 300 ms.
				context.hideSoftKey(NewNoteView.this);
				postDelayed(new Runnable(){
					public void run(){
						NewNoteView.this.findViewById(R.id.container_menu).setVisibility(View.VISIBLE);
						NewNoteView.this.findViewById(R.id.container_emoji).setVisibility(View.GONE);
					}
				},300);
		}});
		
		RecordStateView btn_audioRecord=(RecordStateView)findViewById(R.id.btn_audioRecord);
		btn_audioRecord.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Tapping the recording indicator opens its context menu, where the recording is
				// either saved or deleted.
				v.showContextMenu();
			}
		});
		btn_audioRecord.setOnCreateContextMenuListener(audioListener);

		ImageButton btn_undo=(ImageButton)findViewById(R.id.btn_undo);
		btn_undo.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Undo and redo mark the note modified themselves, so saveNote writes the result
				// whatever the editor's own flag says.
				if(editor.getCommandCenter().canUndo()){
					editor.getCommandCenter().undo();
					modified=true;
				}
		}});

		ImageButton btn_redo=(ImageButton)findViewById(R.id.btn_redo);
		btn_redo.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(editor.getCommandCenter().canRedo()){
					editor.getCommandCenter().redo();
					modified=true;
				}
		}});

		ImageButton btn_numList=(ImageButton)findViewById(R.id.btn_numList);
		btn_numList.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Sent without delay, through the same case as the numbered-list menu tile.
				menuHandler.sendEmptyMessage(MENU_NUMLIST);
		}});
	}
	
	private void initButtons() {
		initTopButtons();
		initEditModeButtons();
	}
	
	/**
	 * A resource is created only if the recording file exists on disk, and that marks the note
	 * modified. It goes into the note at the caret, as a picked file does, so that saving the note
	 * keeps it.
	 */
	private void saveRecordFile(){
		// audioPath is set by startRecording, and this is only called after a recording was
		// stopped.
		File audioFile=new File(audioPath);
		if(audioFile.exists()){
			// The recording is stored with the MP4 MIME type, matching the .m4a file name built in
			// startRecording.
			Resource res=new Resource(-1,-1,note.id,-1,System.currentTimeMillis(),System.currentTimeMillis(),audioFile.getAbsolutePath(),audioFile.getName(),ResourceType.MIME_MP4,3,audioFile.length());
			LogicCore.getInstance().createResource(res);
			modified=true;
			if(editor.getCaret().getCp()>=1){
				// The resource is read back by its path so the file command gets the stored row
				// rather than the object built above.
				editor.addCommand(new InputFileCommand(editor.getCaret().getCp(),editor.getCaret().isAtBack(),LogicCore.getInstance().getResourceByResPath(audioFile.getAbsolutePath())));
			}
		}
	}
	
	/**
	 * Each recording gets a new file named by the current time. The indicator is shown before
	 * preparing, and is hidden again if prepare or start throws.
	 */
	public void startRecording(){
		audioPath=CloudNoteApp.getInstance().resourcePath+System.currentTimeMillis()+".m4a";
		RecordStateView btn_audioRecord=(RecordStateView)findViewById(R.id.btn_audioRecord);
		btn_audioRecord.setVisibility(View.VISIBLE);
		recorder=new MediaRecorder();
		// MediaRecorder needs the source set before the output format, and the encoder and output
		// file after it, so this order must stay.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
		recorder.setOutputFormat(AudioUtil.OUTPUTFORMAT);  
		recorder.setAudioEncoder(AudioUtil.ENCODER);  
		recorder.setOutputFile(audioPath);  
		try {
			recorder.prepare();
			recorder.start(); 
			btn_audioRecord.start();
		}catch(Exception e){
			// On failure the indicator is stopped and hidden and recorder goes back to null, so
			// the rest of the view acts as if no recording is running.
			btn_audioRecord.stop();
			btn_audioRecord.setVisibility(View.GONE);
			recorder=null;
		}
	}
	
	/**
	 * The caller must make sure recorder is non-null; afterwards it is null and the indicator is
	 * hidden.
	 */
	private void stopRecording(){
		recorder.stop();  
		recorder.release();  
		recorder=null;
		RecordStateView btn_audioRecord=(RecordStateView)findViewById(R.id.btn_audioRecord);
		btn_audioRecord.setVisibility(View.GONE);
		btn_audioRecord.stop();
	}
	
	/**
	 * Writes only when the title field or the editor changed anything. Title and content are taken
	 * from the widgets, the modify time is updated, and both modified flags are cleared after
	 * modifyNote.
	 */
	private void saveNote() {
		if(modified || editor.isModified()){
			note.title=((EditText)findViewById(R.id.input_noteTitle)).getText().toString();
			// The editor serializes its content for this note's id.
			note.content=editor.getData(note.id);
			note.modifyTime=System.currentTimeMillis();
			// Status changes only for notes with a noteId other than -1: 5 and 6 (moved) become 6,
			// and anything else becomes 2.
			if(note.noteId!=-1){
				if(note.status==5 || note.status==6){
					note.status=6;
				}else{
					note.status=2;
				}
			}
			LogicCore.getInstance().modifyNote(note);
			modified=false;
			editor.setModified(false);
		}
	}

	public void load() {
		// The move screen stores the note's new notebook and status; the note goes on with them.
		Note stored=LogicCore.getInstance().getNote(note.id);
		// Only the notebook and status are taken over from the stored row; the title and content
		// kept in memory are left as they are.
		if(stored!=null){
			note.notebookId=stored.notebookId;
			note.status=stored.status;
		}
	}
	
	public void refresh() {	
		// Only reapplies the app-wide background image, which may have changed while another
		// screen was shown.
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
	}
	
	/**
	 * Saves an edited note, with a recording still running saved into it first as btn_back does. A
	 * note created in this view and left with no title and no content is deleted, which removes the
	 * row the constructor inserted.
	 */
	public void leave(){
		context.hideSoftKey(this);
		if(recorder!=null){
			stopRecording();
			saveRecordFile();
		}
		// saveNote makes the same check itself, so this only skips the call.
		if(modified || editor.isModified()){
			saveNote();
		}
		// Uses the title and content saved last; a new note that was never changed still has the
		// two empty strings set in the constructor, so it is deleted.
		if(isCreated 
				&& (note.title==null || note.title.equals(""))
				&& (note.content==null || note.content.equals(""))
				){
			LogicCore.getInstance().deleteNote(note.id);
		}
		// The editor is recycled last, after the save above has read its data.
		editor.recycle();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 attachments, 21 camera, 15 file picker, 16 web clipper, 22 map, 17
		// handwriting, 20 gallery, and 12 and 3 the two weibo send commands.
		switch(requestCode){
		case 1:
			Bundle bd=data!=null?data.getExtras():null;
			if(bd!=null && bd.containsKey("delete")){
				// The resources deleted in the attachment list leave the editor, from the last
				// position back so that the positions before stay, and their files the disk.
				// Undo does not bring them back: the history is cleared once something was removed.
				ArrayList<String> deleted=bd.getStringArrayList("delete");
				boolean removed=false;
				// Scans from the last position down to 1. For example, with pictures at 3 and 7,
				// removing 7 first leaves the picture at 3 where it was.
				for(int cp=editor.getDocument().getMaxCp();cp>=1;cp--){
					Fragment fragment=editor.getDocument().getFragmentContainCp(cp);
					if(fragment instanceof PictureFragment){
						String path=resourcePath((PictureFragment)fragment);
						// A fragment whose resource can no longer be found gives a null path and
						// is removed as well.
						if(path==null || deleted.contains(path)){
							editor.addCommand(new DeleteCommand(cp,true));
							removed=true;
						}
					}
				}
				if(removed){
					editor.getCommandCenter().clear();
				}
				// The files are deleted only after the editor no longer shows them.
				for(String path:deleted){
					FileUtil.delFile(path);
				}
			}
			break;
		case 21:
			if(cameraCommand!=null){
				// The path was chosen when the camera command was built. The file holds a picture
				// only if one was actually written (Android may create it empty for the camera).
				File file=new File(cameraCommand.getFilePath());
				if(file.length()>0){
					Resource res=new Resource(-1,-1,note.id,-1,System.currentTimeMillis(),System.currentTimeMillis(),file.getAbsolutePath(),file.getName(),ResourceType.getMimeType(file),3,file.length());
					LogicCore.getInstance().createResource(res);
					modified=true;
					if(editor.getCaret().getCp()>=1){
						editor.addCommand(new InputPictureCommand(editor.getCaret().getCp(),editor.getCaret().isAtBack(),file.getAbsolutePath()));
						afterInsertPicture();
					}
				}
			}
			break;
		case 15:
			Bundle bundle=data!=null?data.getExtras():null;
			if(bundle!=null && bundle.containsKey(FileManagerActivity.KEY_SELECTEDFILE)){
				ArrayList<File> fileList=(ArrayList<File>)bundle.getSerializable(FileManagerActivity.KEY_SELECTEDFILE);
				// Each selected file becomes its own resource for the note and, when the caret
				// allows, its own file fragment at the caret.
				for(File file:fileList){
					Resource res=new Resource(-1,-1,note.id,-1,System.currentTimeMillis(),System.currentTimeMillis(),file.getAbsolutePath(),file.getName(),ResourceType.getMimeType(file),3,file.length());
					LogicCore.getInstance().createResource(res);
					modified=true;
					if(editor.getCaret().getCp()>=1){
						editor.addCommand(new InputFileCommand(editor.getCaret().getCp(),editor.getCaret().isAtBack(),LogicCore.getInstance().getResourceByResPath(file.getAbsolutePath())));
					}
				}
			}
			break;
		case 16:
			Bundle bp=data!=null?data.getExtras():null;
			// A screenshot takes precedence; clipped text is only used when no screenshot key is
			// present.
			if(bp!=null && bp.containsKey("screenshot")){
				File file=new File(bp.getString("screenshot"));
				Resource res=new Resource(-1,-1,note.id,-1,System.currentTimeMillis(),System.currentTimeMillis(),file.getAbsolutePath(),file.getName(),ResourceType.getMimeType(file),3,file.length());
				LogicCore.getInstance().createResource(res);
				modified=true;
				if(editor.getCaret().getCp()>=1){
					editor.addCommand(new InputPictureCommand(editor.getCaret().getCp(),editor.getCaret().isAtBack(),file.getAbsolutePath()));
					afterInsertPicture();
				}
			}else if(bp!=null && bp.containsKey("content") && editor.getCaret().getCp()>=1){
				// The clipped text goes in line by line, each line break as an Enter.
				String[] lines=bp.getString("content").split("\n");
				// For example, "a\n\nb" splits into "a", "" and "b": insert a, Enter, Enter,
				// insert b. split drops trailing empty strings, so "a\n" gives only "a" and no
				// Enter.
				for(int i=0;i<lines.length;i++){
					if(i>0){
						editor.addCommand(new EnterCommand(editor.getCaret().getCp(),editor.getCaret().isAtBack()));
					}
					if(lines[i].length()>0){
						editor.addCommand(new InputTextCommand(editor.getCaret().getCp(),editor.getCaret().isAtBack(),lines[i]));
					}
				}
			}
			break;
		case 22:
			Bundle bMap=data!=null?data.getExtras():null;
			if(bMap!=null && bMap.containsKey("image")){
				File file=new File(bMap.getString("image"));
				Resource res=new Resource(-1,-1,note.id,-1,System.currentTimeMillis(),System.currentTimeMillis(),file.getAbsolutePath(),file.getName(),ResourceType.getMimeType(file),3,file.length());
				LogicCore.getInstance().createResource(res);
				// The map's location, in microdegrees as NoteMap gives it, is kept with the note.
				note.longitude=bMap.getDouble("longitude");
				note.latitude=bMap.getDouble("latitude");
				modified=true;
				if(editor.getCaret().getCp()>=1){
					editor.addCommand(new InputPictureCommand(editor.getCaret().getCp(),editor.getCaret().isAtBack(),file.getAbsolutePath()));
					afterInsertPicture();
				}
			}
			break;
		case 12:
			// Only result code 12 carries the verifier, which goes to the Tencent command stored
			// when sending started.
			if(resultCode==12){
				Bundle bundle3=data.getExtras();
				String verifier = bundle3.getString("verifier");
				sendTencentCommand.achieveVerifier(verifier);
			}
			break;
		case 3:
			// Result code 1 lets the Sina command stored earlier send the note.
			if(resultCode==1){
				sendSinaCommand.send(note);
			}
			break;
		case 17:
			Bundle bh=data!=null?data.getExtras():null;
			// The handwriting screen returns the path of the picture it wrote, which is stored and
			// inserted like a camera picture.
			if(bh!=null && bh.containsKey("filePath")){
				File file=new File(bh.getString("filePath"));
				Resource res=new Resource(-1,-1,note.id,-1,System.currentTimeMillis(),System.currentTimeMillis(),file.getAbsolutePath(),file.getName(),ResourceType.getMimeType(file),3,file.length());
				LogicCore.getInstance().createResource(res);
				modified=true;
				if(editor.getCaret().getCp()>=1){
					editor.addCommand(new InputPictureCommand(editor.getCaret().getCp(),editor.getCaret().isAtBack(),file.getAbsolutePath()));
					afterInsertPicture();
				}
			}
			break;
		case 20:
			if (data != null) {
				// Looks up the file path behind the gallery URI through the DATA column, then
				// copies the file into the resource directory under a new time-based name, so the
				// resource points at the copy.
				Uri originalUri2 = data.getData();	
				String[] proj2={Media.DATA};
		        Cursor cursor2 = context.managedQuery(originalUri2, proj2, null, null, null);
		        if(cursor2!=null){
			        int column_index = cursor2.getColumnIndexOrThrow(Media.DATA);
			        cursor2.moveToFirst();
			        String path=cursor2.getString(column_index);
			        String savePicName=System.currentTimeMillis()+".png";
					String savePicPath=CloudNoteApp.getInstance().resourcePath+savePicName;
					FileUtil.copyFile(path,savePicPath);
					Resource imageRes=new Resource(-1,-1,note.id,-1,
							System.currentTimeMillis(),
							System.currentTimeMillis(),
							savePicPath,
							savePicName,
							ResourceType.getMimeType(new File(savePicPath)),
							3,
							new File(savePicPath).length());
					LogicCore.getInstance().createResource(imageRes);
					modified=true;
					if(editor.getCaret().getCp()>=1){
						editor.addCommand(new InputPictureCommand(editor.getCaret().getCp(),editor.getCaret().isAtBack(),savePicPath));
						afterInsertPicture();
					}
		        }
			}
			break;
		}
		// Every result, handled or not, ends by reapplying the background.
		refresh();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Detects the soft keyboard from the height this view is given. For example, with screen
		// 800, status bar 25 and height 400, the gap is 375, which is above 128, so the panels are
		// hidden; with height 760 the gap is 15, so the editor is redrawn at once and again after
		// 1000 ms.
		int height=MeasureSpec.getSize(heightMeasureSpec);
		Rect rect= new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;//获取状态栏高度
		int screenHeight = context.getWindowManager().getDefaultDisplay().getHeight();	//获取屏幕高度
		if((screenHeight-(statusBarHeight)-height)>128){	//如果窗口和屏幕的距离超过128像素，则认为键盘弹出
			findViewById(R.id.container_menu).setVisibility(View.GONE);
			findViewById(R.id.container_emoji).setVisibility(View.GONE);
		}else{
			editor.forceInvalidate();
			editor.delayInvalidate(1000);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * The path of the resource that a picture of the editor shows. A file shows the icon of its
	 * type, so its resource is found by the id the picture keeps; null when that resource is gone.
	 */
	private String resourcePath(PictureFragment fragment){
		// A picture without extras shows its own file, so its path is the resource path.
		if(!fragment.getPropertySet().contain(PropertyId.picture_extras)){
			return fragment.getPicPath();
		}
		// The extras map holds the resource id under "id", which is cast to Integer and looked up.
		Resource res=LogicCore.getInstance().getResource((Integer)((HashMap<String,Object>)fragment.getPropertySet().get(PropertyId.picture_extras)).get("id"));
		return res!=null?res.path:null;
	}

	/**
	 * After a picture is inserted, the panels are closed and the keyboard is requested for the
	 * editor after 300 ms.
	 */
	private void afterInsertPicture(){
		findViewById(R.id.container_menu).setVisibility(View.GONE);
		findViewById(R.id.container_emoji).setVisibility(View.GONE);
		postDelayed(new Runnable(){
			public void run(){
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
			}
		},300);
	}
	
	/**
	 * Forwards download progress for a resource to the editor, which finds the matching fragment
	 * by resource id.
	 */
	public void refreshDownloadProgress(int resourceId,float progress){
		editor.refreshDownloadProgress(resourceId, progress);
	}
	
	public void finishDownload(int resourceId){
		editor.finishDownload(resourceId);
	}

	/**
	 * Puts pictures that are already files of the resource directory (a new note from the camera
	 * or the gallery) into the note as its resources, one after the other from its start.
	 */
	public void addPictures(String[] images){
		// Puts the caret at position 1, at its back, so the pictures are inserted from the start
		// of the note without the caret check used elsewhere.
		editor.getCaret().setCaretPos(1,true);
		for(String path:images){
			File file=new File(path);
			Resource res=new Resource(-1,-1,note.id,-1,System.currentTimeMillis(),System.currentTimeMillis(),file.getAbsolutePath(),file.getName(),ResourceType.getMimeType(file),3,file.length());
			LogicCore.getInstance().createResource(res);
			editor.addCommand(new InputPictureCommand(editor.getCaret().getCp(),editor.getCaret().isAtBack(),file.getAbsolutePath()));
		}
	}

	/**
	 * Returns the note object this view edits, not a copy, so changes made by the caller show up
	 * here.
	 */
	public Note getNote() {
		return note;
	}

	/**
	 * Set by contextHandler when sending starts, and read again by request codes 3 and 12 in
	 * onActivityResult.
	 */
	private SendSinaCommand sendSinaCommand;
	private SendTencentCommand sendTencentCommand;
	
	/**
	 * Lets other code post the note-operation codes, such as MENU_SINA and MENU_TENCENT, to this
	 * view.
	 */
	public Handler getContextHandler(){
		return contextHandler;
	}
}
