/*
 * A custom Android View that shows and edits a note. loadData parses a note body into a Document
 * and lays it out, and getData writes the document back out. Touches go from onTouchEvent to a
 * GestureDetector whose listener places the caret, toggles checkbox pictures, opens or downloads
 * attachments, drags the two selection handles and passes scrolls and flings to the enclosing
 * EditScrollView. A boolean edit mode controls whether the caret is drawn, the keyboard is shown
 * and menus open. The scroll offset reported by the parent sets the visible rectangle that drawing
 * and event-coordinate translation use, and setParent must be called before a loaded page is
 * measured, since onMeasure reads the parent's height.
 */
package com.selsario.cloudnote.editor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.command.ImageBrowseCommand;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.define.ResourceType;
import com.selsario.cloudnote.editor.command.AchieveImageCommand;
import com.selsario.cloudnote.editor.command.CommandCenter;
import com.selsario.cloudnote.editor.command.ReverseCommander;
import com.selsario.cloudnote.editor.compose.DocumentCompositor;
import com.selsario.cloudnote.editor.context.ContextMenuBar;
import com.selsario.cloudnote.editor.context.CustomContextMenu;
import com.selsario.cloudnote.editor.context.SelectMenuBar;
import com.selsario.cloudnote.editor.core.Document;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.draw.GraphicsRender;
import com.selsario.cloudnote.editor.input.EditorInputConnection;
import com.selsario.cloudnote.editor.io.NoteReader;
import com.selsario.cloudnote.editor.io.NoteWriter;
import com.selsario.cloudnote.editor.listener.ScrollListener;
import com.selsario.cloudnote.editor.select.Selection;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Page;
import com.selsario.cloudnote.editor.typo.Picture;
import com.selsario.cloudnote.editor.typo.Row;
import com.selsario.cloudnote.editor.view.Caret;
import com.selsario.cloudnote.editor.view.EditScrollView;
import com.selsario.cloudnote.editor.view.HandleView;
import com.selsario.cloudnote.editor.view.Magnifier;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.MIMETool;

import java.io.File;
import java.util.HashMap;

public class Editor extends View implements ScrollListener {

	/**
	 * Each constructor sets this to the newest Editor, so getInstance returns null until one is
	 * created.
	 */
	private static Editor instance;

	private GraphicsRender render;

	private ActivityController context;

	private Document document;

	private Page page;

	private Caret caret;

	private CommandCenter commandCenter;

	private Selection selection;

	private EditScrollView parent;

	private HandleView frontHandle, behindHandle;

	private Magnifier magnifier;

	private GestureDetector gestureDetector;

	private GestureListener gestureListener;

	/**
	 * True when no scroll is being passed to the parent; onScroll passes the first ACTION_DOWN
	 * only while this is true, and every ACTION_UP sets it back.
	 */
	private boolean scrollFinished;

	private CustomContextMenu contextMenu, selectMenu;

	/**
	 * Offsets reported by the enclosing scroll view; scrollYoffset is the top of the visible
	 * rectangle in this view's coordinates.
	 */
	private int scrollXoffset, scrollYoffset;

	/**
	 * Holds the edit flag so that each change goes through setMode and reaches the listener; true
	 * means editing, false means viewing.
	 */
	private EditorMode mode;

	private EditorModeChangeListener listener;

	/**
	 * Set by addCommand and by checkbox toggles; only setModified clears it, and loadData leaves
	 * it as it is.
	 */
	private boolean modified;

	/**
	 * Start at 1 before any page is measured; onMeasure only ever raises height, so the view keeps
	 * the tallest height it has measured.
	 */
	private int width = 1, height = 1;

	/**
	 * Runs once, 2000 ms after loadData: in edit mode with no caret position (-1) it puts the
	 * caret at position 1, then runs AchieveImageCommand and starts the render cache; recycle
	 * removes a pending message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (mode.getMode() && caret.getCp() == -1) {
				caret.setCaretPos(1, true);
			}
			AchieveImageCommand achieveCommand = new AchieveImageCommand();
			achieveCommand.execute();
			render.startCache();
		}
	};

	/**
	 * Lets delayInvalidate schedule a redraw; the no-argument Handler runs on the Looper of the
	 * thread that built the Editor.
	 */
	private Handler invalidateHandler = new Handler() {
		public void handleMessage(Message message) {
			invalidate();
		}
	};

	/**
	 * An inner (non-static) class, so setMode can reach the outer listener field.
	 */
	public class EditorMode {

		private boolean mode;

		public EditorMode(boolean mode) {
			this.mode = mode;
		}

		public boolean getMode() {
			return mode;
		}

		/**
		 * The listener is called before the field changes, so getMode still returns the old value
		 * inside changeMode; it is called even when the value does not change.
		 */
		public void setMode(boolean mode) {
			if (listener != null) {
				listener.changeMode(mode);
			}
			this.mode = mode;
		}

	};

	public interface EditorModeChangeListener {

		void changeMode(boolean mode);

	};

	public static Editor getInstance() {
		return instance;
	}

	/**
	 * Registers the static instance and enables focus in touch mode so a tap can take keyboard
	 * focus; the editor starts in viewing mode and unmodified.
	 */
	public Editor(ActivityController context) {
		super(context);
		this.context = context;
		instance = this;
		this.setFocusableInTouchMode(true);
		this.initialize();
		this.mode = new EditorMode(false);
		this.modified = false;
	}

	/**
	 * Runs the other constructor first, then replaces its mode object with one holding editable;
	 * the listener is unaffected because EditorMode reads the outer field.
	 */
	public Editor(ActivityController context, boolean editable) {
		this(context);
		this.mode = new EditorMode(editable);
	}

	/**
	 * Together with onCreateInputConnection, this makes the input method treat the view as a text
	 * field.
	 */
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		super.onCreateInputConnection(outAttrs);
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		// Keyboard input reaches the editor through this connection, declared as plain text input.
		EditorInputConnection inputConnection = new EditorInputConnection(this,
				true);
		return inputConnection;
	}

	private void initialize() {
		render = new GraphicsRender();
		this.setDrawingCacheEnabled(true);
		caret = new Caret();
		selection = new Selection();
		commandCenter = new CommandCenter();
		frontHandle = new HandleView(this, true);
		behindHandle = new HandleView(this, false);
		gestureListener = new GestureListener();
		// Uses the single-argument GestureDetector constructor; the same listener also receives
		// double taps through SimpleOnGestureListener.
		gestureDetector = new GestureDetector(gestureListener);
		magnifier = new Magnifier(this);
		scrollFinished = true;
	}

	/**
	 * Stops the real view parent from taking touches, parses the body, replaces the Page with a
	 * fresh one and composes the document before the first redraw.
	 */
	public void loadData(String noteBody) {
		this.getParent().requestDisallowInterceptTouchEvent(true);
		NoteReader reader = new NoteReader();
		this.document = reader.read(noteBody);
		this.page = new Page();
		DocumentCompositor dc = new DocumentCompositor();
		dc.setComposition(document);
		dc.compose();
		this.invalidate();
		// Delays caret placement, image loading and caching by 2000 ms through handler.
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	public String getData(int noteId) {
		// Writes out the document currently held, tagged with noteId; loadData must have set the
		// document first.
		NoteWriter writer = new NoteWriter(noteId);
		String noteBody = writer.getContent(document);
		return noteBody;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void delayInvalidate(long time) {
		invalidateHandler.sendEmptyMessageDelayed(0, time);
	}

	/**
	 * Both overloads go to the render only; neither calls this view's invalidate.
	 */
	public void forceInvalidate() {
		render.forceInvalidate();
	}

	public void forceInvalidate(Rect rect) {
		render.forceInvalidate(rect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the visible rectangle is drawn, and the caret only in edit mode.
		render.draw(canvas, this.getVisibleRect());
		if (mode.getMode()) {
			caret.draw(canvas);
		}
	}

	public void setParent(EditScrollView parent) {
		this.parent = parent;
	}

	public Document getDocument() {
		return this.document;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public Caret getCaret() {
		return caret;
	}

	public void addCommand(ReverseCommander command) {
		// Each edit passed here marks the note modified before the command center runs it.
		this.modified = true;
		commandCenter.execute(command);
	}

	public Selection getSelection() {
		return selection;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the page; height grows to at least the parent's height while content is
		// under two thirds of it, otherwise to content plus half of Define.heightPx. Example:
		// content 500 with parent 900 gives 900, and content 1200 with heightPx 800 gives 1600.
		if (page != null) {
			Rect rect = page.getAbsBounds(null);
			width = rect.right - rect.left;
			if (rect.bottom - rect.top < parent.getHeight() * 2 / 3) {
				if (height < parent.getHeight()) {
					height = parent.getHeight();
				}
			} else {
				if (height < rect.bottom - rect.top + Define.heightPx / 2) {
					height = rect.bottom - rect.top + Define.heightPx / 2;
				}
			}
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void refreshHandleView() {
		frontHandle.show();
		behindHandle.show();
	}

	public boolean needRequestLayout() {
		boolean b = false;
		if (page != null) {
			Rect rect = page.getAbsBounds(null);
			// The float division makes the ratio exact; for example, content 1300 in a height of
			// 1600 gives 0.8125, so a new layout is needed.
			if ((float) (rect.bottom - rect.top) / (float) height >= 0.8) {
				b = true;
			}
		}
		return b;
	}

	public CustomContextMenu getContextMenu() {
		return this.contextMenu;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Records the parent's offsets and moves the handles to match.
		scrollXoffset = l;
		scrollYoffset = t;
		refreshHandleView();
	}

	public int getScrollXoffset() {
		return scrollXoffset;
	}

	public int getScrollYoffset() {
		return scrollYoffset;
	}

	/**
	 * Full Define.widthPx wide, starting at scrollYoffset and as tall as the parent, or zero tall
	 * with no parent; for example, offset 300 with parent 900 gives (0, 300, widthPx, 1200).
	 */
	public Rect getVisibleRect() {
		return new Rect(0, this.scrollYoffset, Define.widthPx, this.scrollYoffset
				+ (this.parent == null ? 0 : this.parent.getHeight()));
	}

	/**
	 * Front is checked first; null means no handle is being dragged, so onScroll scrolls instead.
	 */
	private HandleView getSelectedHandle() {
		if (frontHandle.isSelected()) {
			return frontHandle;
		} else if (behindHandle.isSelected()) {
			return behindHandle;
		}
		return null;
	}

	public void refreshHandleViewState() {
		frontHandle.unSelected();
		behindHandle.unSelected();
	}

	/**
	 * Builds a new menu on each call: the selection bar while a selection is valid, otherwise the
	 * context bar, anchored at (x, y).
	 */
	public void showMenu(int x, int y) {
		if (selection.isValid()) {
			selectMenu = new CustomContextMenu(this, new SelectMenuBar(context));
			selectMenu.showAtArrowLocation(x, y);
		} else {
			contextMenu = new CustomContextMenu(this, new ContextMenuBar(
					context));
			contextMenu.showAtArrowLocation(x, y);
		}
	}

	public CustomContextMenu getSelectMenu() {
		return selectMenu;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// While the magnifier is showing, a move updates it and, in edit mode, sends the point to
		// caretHandler in arg1/arg2; these moves skip the gesture detector.
		Log.d("touch", "touch event " + event.getAction());
		if (event.getAction() == MotionEvent.ACTION_MOVE
				&& magnifier.isShowing()) {
			updateMagnifier((int) event.getX(), (int) event.getY());
			if (mode.getMode()) {
				Message msg = Message.obtain(caretHandler, -1, (int) event
						.getX(), (int) event.getY());
				caretHandler.sendMessage(msg);
			}
		} else {
			// Lifting the finger closes the magnifier (and opens a menu there in edit mode),
			// clears the handle selection and ends the passed-on scroll; the gesture detector
			// still gets the up event.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (magnifier.isShowing()) {
					magnifier.dismiss();
					if (mode.getMode()) {
						showMenu((int) (event.getX()), (int) (event.getY()));
					}
				}
				refreshHandleViewState();
				(this.getParent())
						.requestDisallowInterceptTouchEvent(true);
				scrollFinished = true;
			}
			gestureDetector.onTouchEvent(event);
		}

		// Returns true so the view keeps getting the rest of each touch stream.
		return true;
	}

	/**
	 * Closes the handles and menus, clears the selection, sets the caret to -1 (no position),
	 * stops caching and empties the command history.
	 */
	public void recycle() {
		if (frontHandle != null) {
			frontHandle.dismiss();
			frontHandle.recycle();
		}
		if (behindHandle != null) {
			behindHandle.dismiss();
			behindHandle.recycle();
		}
		if (contextMenu != null) {
			contextMenu.dismiss();
		}
		if (selectMenu != null) {
			selectMenu.dismiss();
		}
		this.selection.reset();
		this.caret.setCaretPos(-1, true);
		// The render is not started for a note left within its first 2000 ms.
		handler.removeMessages(0);
		this.render.stopCache();
		this.commandCenter.clear();
	}

	public void setEditorMode(boolean mode) {
		// Goes through EditorMode so the listener is told.
		this.mode.setMode(mode);
	}

	public void setEditorModeChangeListener(EditorModeChangeListener listener) {
		this.listener = listener;
	}

	public CommandCenter getCommandCenter() {
		return commandCenter;
	}

	public GraphicsRender getRender() {
		return render;
	}

	/**
	 * Walks each paragraph and each of its child fragments, finds the first PictureFragment whose
	 * picture_extras id matches, stores the progress, copies the property set to the laid-out
	 * Picture at that cp so drawing sees it, and redraws; with no match nothing changes.
	 */
	public void refreshDownloadProgress(int resourceId, float progress) {
		if (document.getChildHead() != null) {
			Fragment paragraphFrag = document.getChildHead();
			// The loop ends when next() comes back round to the head, so both levels are walked as
			// rings.
			do {
				if (paragraphFrag.getChildHead() != null) {
					Fragment curFrag = paragraphFrag.getChildHead();
					do {
						if (curFrag instanceof PictureFragment
								&& curFrag.getPropertySet().contain(PropertyId.picture_extras)) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> map = (HashMap<String, Object>) curFrag
									.getPropertySet().get(PropertyId.picture_extras);
							if (resourceId == (Integer) map.get("id")) {
								map.put("progress", progress);
								curFrag.getPropertySet().put(PropertyId.picture_extras, map);
								Picture picture = this
										.getPictureContainCp(curFrag.getCp());
								if (picture != null) {
									picture
											.setPropertySet(curFrag
													.getPropertySet());
								}
								this.forceInvalidate();
								return;
							}
						}
						curFrag = curFrag.next();
					} while (curFrag != paragraphFrag.getChildHead());
				}
				paragraphFrag = paragraphFrag.next();
			} while (paragraphFrag != document.getChildHead());
		}
	}

	/**
	 * Same walk as refreshDownloadProgress, but removes "progress" from the matching picture's
	 * extras.
	 */
	public void finishDownload(int resourceId) {
		if (document.getChildHead() != null) {
			Fragment paragraphFrag = document.getChildHead();
			do {
				if (paragraphFrag.getChildHead() != null) {
					Fragment curFrag = paragraphFrag.getChildHead();
					do {
						if (curFrag instanceof PictureFragment
								&& curFrag.getPropertySet().contain(PropertyId.picture_extras)) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> map = (HashMap<String, Object>) curFrag
									.getPropertySet().get(PropertyId.picture_extras);
							if (resourceId == (Integer) map.get("id")) {
								map.remove("progress");
								curFrag.getPropertySet().put(PropertyId.picture_extras, map);
								Picture picture = this
										.getPictureContainCp(curFrag.getCp());
								if (picture != null) {
									picture
											.setPropertySet(curFrag
													.getPropertySet());
								}
								this.forceInvalidate();
								return;
							}
						}
						curFrag = curFrag.next();
					} while (curFrag != paragraphFrag.getChildHead());
				}
				paragraphFrag = paragraphFrag.next();
			} while (paragraphFrag != document.getChildHead());
		}
	}

	private Picture getPictureContainCp(int cp) {
		// Narrows page, then block, then row to the Picture at cp; null as soon as a level has
		// none.
		Block block = page.getBlockContainCp(cp);
		if (block != null) {
			Row row = block.getRowContainCp(cp);
			if (row != null) {
				return row.getPictureContainCp(cp);
			}
		}
		return null;
	}

	/**
	 * A file missing on disk is ignored; images open with ImageBrowseCommand, other files go out
	 * as ACTION_VIEW with a MIME type from the file name, and a toast reports success or a missing
	 * handler app.
	 */
	private void openResource(Resource resource) {
		if (resource != null) {
			File file = new File(resource.path);
			if (!file.exists()) {
				return;
			}

			if (ResourceType.isImage(resource.type)) {
				ImageBrowseCommand imageBrowseCommand = new ImageBrowseCommand(
						context, resource.path);
				imageBrowseCommand.execute();
			} else {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					String type = MIMETool.getMIMETypeByFileName(resource.name);
					intent.setDataAndType(Uri.fromFile(new File(resource.path)),
							type);
					context.startActivity(intent);
					Toast.makeText(context, R.string.openAttachment,
							Toast.LENGTH_SHORT).show();
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, R.string.openAttachmentError,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void updateMagnifier(int x, int y) {
		if (magnifier.isShowing()) {
			magnifier.setPos(x, y);
			magnifier.invalidate();
		}
	}

	/**
	 * Turns a magnifier drag point into a cp and puts the caret after the glyph when x is at or
	 * right of its centre; for bounds 100 to 120, x 112 passes centre 110 and picks the trailing
	 * side.
	 */
	private Handler caretHandler = new Handler() {

		public void handleMessage(Message msg) {
			Point point = new Point(msg.arg1, msg.arg2);
			int cp = page.getHitGlyphCp(point, null);
			if (cp != -1) {
				Rect rect = page.getAbsBoundsByCp(cp, null);
				if (rect != null) {
					caret.setCaretPos(cp, msg.arg1 >= rect.centerX());
				}
			}
		}

	};

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * In viewing mode a tap on a picture may toggle a checkbox, download or open an
		 * attachment, or open a resource found by path; any other hit on content switches to edit
		 * mode. In edit mode it then places the caret and shows the keyboard.
		 */
		public boolean onSingleTapUp(MotionEvent event) {
			Log.d("gesture", "onsingletapup");
			Editor.this.requestFocus();
			Point point = new Point((int) (event.getX()), (int) (event.getY()));
			int cp = page.getHitGlyphCp(point, null);
			if (cp != -1) {
				if (!mode.getMode()) {
					boolean editorMode = true;
					Fragment frag = Editor.this.getDocument()
							.getFragmentContainCp(cp);
					// A picture action applies only if the tap lies inside the picture's laid-out
					// bounds, not just anywhere in its fragment.
					if (frag instanceof PictureFragment
							&& Editor.this.getPictureContainCp(cp)
									.getAbsBounds(null).contains(
											(int) (event.getX()),
											(int) (event.getY()))) {
						if (((PictureFragment) frag).getPicPath().startsWith(
								"editor/checkbox")) {
							modified = true;
							editorMode = false;
							// Swaps between the checked and unchecked images; other checkbox paths
							// only mark the note modified and redraw.
							if (((PictureFragment) frag).getPicPath().equals(
									"editor/checkbox_checked.png")) {
								((PictureFragment) frag)
										.setPicPath("editor/checkbox_unchecked.png");
							} else if (((PictureFragment) frag).getPicPath()
									.equals("editor/checkbox_unchecked.png")) {
								((PictureFragment) frag)
										.setPicPath("editor/checkbox_checked.png");
							}
							Editor.this.forceInvalidate();
						} else if (((PictureFragment) frag).getPicPath()
								.startsWith("image/note_icon")) {
							editorMode = false;
							if (frag.getPropertySet().contain(PropertyId.picture_extras)) {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> map = (HashMap<String, Object>) frag
										.getPropertySet().get(PropertyId.picture_extras);
								if (map.containsKey("id")) {
									int resourceId = (Integer) map.get("id");
									Resource resource = LogicCore.getInstance()
											.getResource(resourceId);
									if (resource != null) {
										// When status equals 7 the resource is downloaded and the
										// view redrawn; any other status opens it.
										if (resource.status == 7) {
											Editor.this.context
													.startDownloadResource(resourceId);
											Editor.this.forceInvalidate();
										} else {
											Editor.this.openResource(resource);
										}
									}
								}
							}
						} else {
							Resource resource = LogicCore.getInstance()
									.getResourceByResPath(
											((PictureFragment) frag)
													.getPicPath());
							if (resource != null) {
								editorMode = false;
								Editor.this.openResource(resource);
							}
						}
					}
					// editorMode stays true unless a picture action used the tap, so a plain tap
					// on content both enters edit mode and, below, places the caret.
					Editor.this.mode.setMode(editorMode);
				}
				if (mode.getMode()) {
					Rect rect = page.getAbsBoundsByCp(cp, null);
					if (rect != null) {
						caret.setCaretPos(cp, (int) (event.getX()) >= rect
								.centerX());
					}
					// The selection is dropped only when the tap falls outside its start to end
					// range.
					if (selection.isValid()
							&& (selection.getStartCp() > cp || selection
									.getEndCp() < cp)) {
						selection.reset();
					}
				}
			}
			// The keyboard is requested in edit mode even when the tap hit no glyph.
			if (mode.getMode()) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(Editor.this, InputMethodManager.SHOW_IMPLICIT);
			}
			return true;
		}

		/**
		 * Shows the magnifier at the press point; onTouchEvent then handles the drag until the
		 * finger lifts.
		 */
		public void onLongPress(MotionEvent e) {
			Log.d("gesture", "onlongpress");
			magnifier.show();
			refreshHandleViewState();
			magnifier.setPos((int) (e.getX()), (int) (e.getY()));
			magnifier.invalidate();
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			Log.d("gesture", "onscroll");
			HandleView selectedHandle = getSelectedHandle();
			if (selectedHandle == frontHandle) {
				Rect rect = behindHandle.getBounds();
				// The front handle may not be dragged past the behind handle.
				if (e2.getX() > rect.right && e2.getY() > rect.bottom) {
					return false;
				}
				int cp = 0;
				// Below the behind handle's top, the hit test uses one pixel above that handle's
				// centre, which keeps the front handle on its line or above.
				if (e2.getY() > rect.top) {
					cp = page.getHitGlyphCp(new Point((int) (e2.getX()), rect
							.centerY() - 1), null);
				} else {
					cp = page.getHitGlyphCp(new Point((int) (e2.getX()),
							(int) (e2.getY())), null);
				}
				if (cp != -1) {
					// Only accepted when it keeps start at or before end.
					if (cp <= selection.getEndCp()) {
						selection.setRange(cp, selection.getEndCp());
					}
				}
				return true;
			} else if (selectedHandle == behindHandle) {
				Rect rect = frontHandle.getBounds();
				// The behind handle may not be dragged before the front handle.
				if (e2.getX() < rect.left && e2.getY() < rect.top) {
					return false;
				}
				int cp = 0;
				// Above the front handle's bottom, one pixel below its centre is tested; otherwise
				// the handle's Y offset is added to the finger position before the hit test.
				if (e2.getY() < rect.bottom) {
					cp = page.getHitGlyphCp(new Point((int) (e2.getX()), rect
							.centerY() + 1), null);
				} else {
					cp = page.getHitGlyphCp(new Point((int) (e2.getX()),
							(int) (e2.getY()) + selectedHandle.getYOffset()),
							null);
				}
				if (cp != -1) {
					// Only accepted when it keeps end at or after start.
					if (cp >= selection.getStartCp()) {
						selection.setRange(selection.getStartCp(), cp);
					}
				}
				return true;
			}
			// No handle selected: forward the gesture to the scroll view in its coordinates.
			if ((e1.getAction() == MotionEvent.ACTION_DOWN) && scrollFinished) {
				// Moves the event in place from content coordinates to the scroll view's; y 1350
				// with visible top 300 becomes 1050. scrollFinished sends the down event once per
				// gesture.
				e1.setLocation(e1.getX(), e1.getY()
						- getVisibleRect().top);
				Log.d("scroll", "event.y " + e1.getY());
				parent.onTouchEvent(e1);
				scrollFinished = false;
			}
			if (e2.getAction() == MotionEvent.ACTION_MOVE) {
				e2.setLocation(e2.getX(), e2.getY()
						- getVisibleRect().top);
				Log.d("scroll", "event.y " + e2.getY());
				parent.onTouchEvent(e2);
			}
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.d("gesture", "onfling");
			// Uses the same coordinate shift so the parent can fling from the lift point.
			e2.setLocation(e2.getX(), e2.getY()
					- getVisibleRect().top);
			parent.onTouchEvent(e2);
			return true;
		}

		public boolean onDown(MotionEvent e) {
			Log.d("gesture", "ondown");
			// A press inside a handle's bounds selects that handle alone; a press elsewhere leaves
			// both handles as they are.
			if (frontHandle.getBounds().contains((int) (e.getX()),
					(int) (e.getY()))) {
				refreshHandleViewState();
				frontHandle.doSelected();
			} else if (behindHandle.getBounds().contains((int) (e.getX()),
					(int) (e.getY()))) {
				refreshHandleViewState();
				behindHandle.doSelected();
			}
			return true;
		}

		public boolean onDoubleTap(MotionEvent e) {
			Log.d("gesture", "ondoubletap");
			Point point = new Point((int) (e.getX()), (int) (e.getY()));
			int cp = page.getHitGlyphCp(point, null);
			if (cp != -1) {
				Fragment fragment = document.getFragmentContainCp(cp);
				if (fragment != null) {
					// Selects the whole fragment containing the tapped glyph, from its first cp to
					// its max cp.
					selection.setRange(fragment.getCp(), fragment.getMaxCp());
				}
			}
			return true;
		}

	};

	public void scrollToCaret() {
		Rect caretRect = caret.getCaretRect();
		if (caretRect != null) {
			Rect visibleRect = getVisibleRect();
			// Scrolls so the caret's bottom lands at the middle of the visible area; caret bottom
			// 1500 with visible 300 to 1200 (centre 750) scrolls by 750, and a negative difference
			// scrolls up.
			parent.smoothScrollBy(0, caretRect.bottom - visibleRect.centerY());
		}
	}

}
