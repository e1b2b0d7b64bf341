/*
 * Keyword search over the current user's notes: the search button runs LogicCore.searchByKeyword
 * on a background thread, stores the result in notes and signals the handler. The handler closes
 * the progress dialog and rebuilds the result rows from notes. Each row shows the title, the
 * modification time followed by the parsed content and a thumbnail, and tapping a row opens
 * NoteActivity for that note. A clear button is visible only while the input holds text.
 */
package com.selsario.cloudnote.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NoteActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.BitmapUtils;
import com.selsario.cloudnote.util.DateTools;
import com.selsario.cloudnote.util.HTMLUtil;
import com.selsario.cloudnote.view.base.BaseView;

import java.io.File;
import java.util.ArrayList;

public class SearchView extends BaseView {
	
	private final int SEARCH_FAIL = 0;
	private final int SEARCH_SUCCESS = 1;
	private ProgressDialog dialog;
	
	/**
	 * The dialog is closed before either outcome is handled. SEARCH_SUCCESS redraws the list from
	 * whatever notes currently holds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			dialog.dismiss();

			switch (msg.what) {
			case SEARCH_FAIL:
				Toast.makeText(context, R.string.searchError1,
						Toast.LENGTH_SHORT).show();
				break;
			case SEARCH_SUCCESS:
				initNoteList();
				break;
			}
		}
	};

	/**
	 * Replaced as a whole by each search result, and read by initNoteList.
	 */
	private ArrayList<Note> notes;
	private ArrayList<View> itemList ;

	private EditText input_search;
	private ImageButton btn_search;
	private ImageButton btn_cleansearch; 
	
	public SearchView(ActivityController context) {
		super(context);
		
		this.context = context;

		View view = LayoutInflater.from(context).inflate(R.layout.search, null);
		this.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// 设置背景图片
		this.setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
		
		initialize();
		
		initProgressDialog();
		
		initButtons();
	}
	


	private void initialize() {
		
		notes = new ArrayList<Note>();
		
		input_search = (EditText) findViewById(R.id.input_search);
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_cleansearch = (ImageButton) findViewById(R.id.btn_cleansearch);
		
		input_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear button only while there is text, and uses GONE so it takes no
				// space otherwise.
				btn_cleansearch.setVisibility(input_search.length()>0 ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	private void initProgressDialog() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("Please wait while loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
	}
	
	/**
	 * 显示搜索到的note
	 */
	
	private void initNoteList() {
		// Old rows are removed and itemList is recreated, so each search shows only its own
		// results.
		LinearLayout container = (LinearLayout) findViewById(R.id.container_note);
		container.removeAllViews();
		
		itemList = new ArrayList<View>();
		
		for (final Note note : notes) {
			
			
			
			View view = LayoutInflater.from(context).inflate(R.layout.note_item, null);
			view.setClickable(true);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, NoteActivity.class);
					// Only the note id is passed, under NoteActivity.KEY_NOTEID.
					intent.putExtra(NoteActivity.KEY_NOTEID, note.id);
					context.startActivity(intent, true);
				}
			});
			
			((TextView) view.findViewById(R.id.tv_noteTitle)).setText(note.title);
			
			// Notes modified today show the time as HH:mm:ss, and older ones show yyyy-MM-dd.
			// Either form is followed by two spaces and the content run through HTMLUtil.parse.
			if (DateTools.isToday(note.modifyTime)) {
				((TextView) view.findViewById(R.id.tv_noteContent)).setText(DateTools.timestampToStr(note.modifyTime, "HH:mm:ss") + "  " + HTMLUtil.parse(note.content));
			}
			else {
				((TextView) view.findViewById(R.id.tv_noteContent)).setText(DateTools.timestampToStr(note.modifyTime, "yyyy-MM-dd") + "  " + HTMLUtil.parse(note.content));
			}
			
			
			ArrayList<Resource> resources = LogicCore.getInstance().getResources(note.id);
			// The first resource whose file exists gives the thumbnail, and the loop stops there.
			// The preview is 50 dp square: at DENSITY 1.5 that is 75 x 75 px.
			for (Resource res : resources) {
				if (new File(res.path).exists()) {
					Bitmap bm = BitmapUtils.loadPreviewBitmap(res.path, (int)(50 * Define.DENSITY), (int)(50 * Define.DENSITY));
					((ImageView)view.findViewById(R.id.iv_notePic)).setImageBitmap(bm);
					break;
				}
			}
			
			// Each row is 100 dp high, for example 200 px at DENSITY 2.
			container.addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT ,(int)(100*Define.DENSITY)));
			itemList.add(view);
			
			// The row's view id is set to the note id.
			view.setId(note.id);
			
		}
	}
	
	private void initButtons() {
		
		btn_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input skips the thread and posts SEARCH_FAIL directly, which shows the
				// error toast.
				if (input_search.length() > 0) {
					dialog.show();
					new Thread() {
						public void run() {
							// notes is reassigned on the worker thread, and SEARCH_SUCCESS is
							// posted once the search returns.
							notes = LogicCore.getInstance().searchByKeyword(LogicCore.getInstance().getCurrentUserId(), input_search.getText().toString());
							handler.sendEmptyMessage(SEARCH_SUCCESS);
						}
					}.start();							
				}
				else {
					handler.sendEmptyMessage(SEARCH_FAIL);
				}
			}
		});
		btn_cleansearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the input and hides the button at once, as the text watcher also does
				// after the change.
				input_search.setText("");
				btn_cleansearch.setVisibility(View.GONE);
			}
		});
		
	}

	/**
	 * Reapplies the app's current background image.
	 */
	@Override
	public void refresh() {
		// 设置背景图片
		this.setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
		
	}
	

}
