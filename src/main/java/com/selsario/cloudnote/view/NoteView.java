/*
 * Shows one note as a generated HTML page in a WebView and lets the user act on it. load() and
 * refresh() post LOAD_START to the main handler, which re-reads the note by noteId, builds the
 * page in initialize() and may then show a one-time swipe guide. The note, its notebook's id list
 * and its resources are cached in fields that the menu, fling and activity-result code all read
 * later, so those paths assume a load has finished. Taps in the page reach Java through the
 * JavaScript interface and jsHandler. Menu choices are posted as delayed messages to
 * optionMenuHandler or contextMenuHandler, and horizontal flings switch noteId to a neighbouring
 * note and load again.
 */
package com.selsario.cloudnote.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.WebClipperActivity;
import com.selsario.cloudnote.command.BackCommand;
import com.selsario.cloudnote.command.CameraCommand;
import com.selsario.cloudnote.command.Command;
import com.selsario.cloudnote.command.DeleteNoteCommand;
import com.selsario.cloudnote.command.EditNoteCommand;
import com.selsario.cloudnote.command.ImageBrowseCommand;
import com.selsario.cloudnote.command.MoveNoteCommand;
import com.selsario.cloudnote.command.NewNoteCommand;
import com.selsario.cloudnote.command.NewNoteFromPicCommand;
import com.selsario.cloudnote.command.NewNoteFromRecordCommand;
import com.selsario.cloudnote.command.SelectPictureCommand;
import com.selsario.cloudnote.command.SendEmailCommand;
import com.selsario.cloudnote.command.SendSinaCommand;
import com.selsario.cloudnote.command.SendSmsCommand;
import com.selsario.cloudnote.command.SendTencentCommand;
import com.selsario.cloudnote.command.ViewAttachmentCommand;
import com.selsario.cloudnote.component.GuideBgDrawable;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.define.ResourceType;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.AudioUtil;
import com.selsario.cloudnote.util.DateTools;
import com.selsario.cloudnote.util.EmojiParser;
import com.selsario.cloudnote.util.FileUtil;
import com.selsario.cloudnote.util.MIMETool;
import com.selsario.cloudnote.util.ThumbnailUtil;
import com.selsario.cloudnote.view.base.BaseView;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class NoteView extends BaseView implements OnTouchListener, OnGestureListener {

    /**
     * Minimum horizontal travel, in pixels, between the down and up events of a fling before
     * onFling changes note.
     */
    private final int FLING_MIN_DISTANCE = 100;
    /**
     * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it, needed
     * together with the distance.
     */
    private final int FLING_MIN_VELOCITY = 200;

    /**
     * Bundle key under which the JavaScript callbacks pass the clicked resource id to jsHandler.
     */
    private static final String KEY_RESOURCE_ID = "resourceid";
    /**
     * What codes for jsHandler. CLICK_IMAGE has the same value as LOAD_SUCCESS, but they do not
     * clash because each set is read by its own handler.
     */
    private static final int CLICK_IMAGE = 0x01;
    private static final int CLICK_RESOURCE = 0x02;
    /**
     * What codes for the load handler: LOAD_START rebuilds the page, and LOAD_SUCCESS runs after
     * it.
     */
    private static final int LOAD_START = 0x00;
    private static final int LOAD_SUCCESS = 0x01;

    /**
     * Item ids of the send and new-note context menus, reused as the what codes of
     * contextMenuHandler so a clicked item can post its own id.
     */
    private static final int MENU_SEND_MAIL_ID = 1;
    private static final int MENU_SEND_SMS_ID = 2;
    private static final int MENU_SEND_SINAWEIBO_ID = 3;
    private static final int MENU_SEND_TENCENTWEIBO_ID = 4;
    private static final int MENU_SEND_SHAREALL_ID = 5;
    private static final int MENU_NEW_TEXT_ID = 6;
    private static final int MENU_NEW_CAMERA_ID = 7;
    private static final int MENU_NEW_PHOTO_ID = 8;
    private static final int MENU_NEW_RECORD_ID = 9;
    private static final int MENU_NEW_WEB_ID = 10;

    /**
     * Chooses which context menu onCreateContextMenu builds. It is set just before
     * showContextMenu(), and the initial -1 matches neither mode, so no items are added.
     */
    private static final int MENU_MODE_SEND = 1;
    private static final int MENU_MODE_NEW = 2;
    private int menuMode = -1;

    /**
     * Id of the note to show; the constructor sets it, and onFling replaces it before calling
     * load().
     */
    private int noteId;
    /**
     * Loaded note, read fresh on each LOAD_START; null until the first load has run.
     */
    private Note note;
    /**
     * Ids of the notes in the same notebook, in the order used for the index label and for fling
     * navigation.
     */
    private ArrayList<Integer> noteIdList;
    private ArrayList<Resource> resources;

    private WebView webview;

    private GestureDetector gestureDetector;

    /**
     * Drives loading on the thread that built the view: LOAD_START rebuilds the page from storage,
     * then chains LOAD_SUCCESS.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_START:
                // A note deleted meanwhile (in its editor, or by a sync) has nothing to show: back.
                if (LogicCore.getInstance().getNote(noteId) == null) {
                    // Leaving through BackCommand skips both initialize() and LOAD_SUCCESS for a
                    // missing note.
                    new BackCommand(NoteView.this).execute();
                    break;
                }
                initialize();
                handler.sendEmptyMessage(LOAD_SUCCESS);
                break;
            case LOAD_SUCCESS:
                // The guide appears only while the persisted flag is false and the notebook holds
                // at least two notes to swipe between. Setting the flag and saving afterwards
                // keeps it from appearing again.
                if (!CloudNoteApp.getInstance().appState.showNoteSlideGuide
                        && noteIdList.size() > 1) {
                    // Frames the guide background to this view's on-screen bounds; for example, a
                    // view at (0, 75) of size 480x725 gives the rect (0, 75, 480, 800).
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    GuideBgDrawable backDrawable = new GuideBgDrawable(
                            new Rect(location[0], location[1],
                                    location[0] + getWidth(), location[1]
                                            + getHeight()), null);

                    // The guide layout is inflated without a parent and given the framed
                    // background.
                    View view = LayoutInflater.from(getActivityContext())
                            .inflate(R.layout.note_guide, null);
                    view.setBackgroundDrawable(backDrawable);

                    final PopupWindow guide = new PopupWindow(
                            getActivityContext());
                    guide.setContentView(view);
                    guide.setBackgroundDrawable(null);
                    guide.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    guide.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            guide.dismiss();
                        }
                    });
                    // Shown over the whole window, anchored at the top-left; a tap anywhere on the
                    // guide dismisses it.
                    guide.showAtLocation(NoteView.this, Gravity.NO_GRAVITY, 0,
                            0);

                    CloudNoteApp.getInstance().appState.showNoteSlideGuide = true;
                    CloudNoteApp.getInstance().persistSave();
                }
                break;
            }
        }
    };

    /**
     * Runs options-menu choices, posted by onOptionsItemSelected with the item's resource id as
     * the what code. Every branch uses the note field, so it relies on a finished load.
     */
    private Handler optionMenuHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case R.id.menu_edit:
                Command editCommand = new EditNoteCommand(NoteView.this,
                        note.notebookId, note.id);
                editCommand.execute();
                break;
            case R.id.menu_move:
                // MoveNoteCommand takes a list, so the single note is wrapped in a one-element
                // list.
                ArrayList<Note> notes = new ArrayList<Note>(1);
                notes.add(note);
                Command moveCommand = new MoveNoteCommand(NoteView.this, notes);
                moveCommand.execute();
                break;
            case R.id.menu_attachment:
                // Reads the attachment list afresh from storage instead of reusing the resources
                // field built at load time.
                ArrayList<Resource> resources = LogicCore.getInstance()
                        .getResources(note.id);
                Command viewAttachCommand = new ViewAttachmentCommand(
                        NoteView.this, resources, true);
                viewAttachCommand.execute();
                break;
            case R.id.menu_delete:
                // The BackCommand is passed to the delete command, not executed here.
                Command deleteCommand = new DeleteNoteCommand(NoteView.this,
                        note, new BackCommand(NoteView.this));
                deleteCommand.execute();
                break;
            case R.id.menu_send:
                // Send has no direct action: it switches the context menu to send mode and opens
                // it.
                menuMode = MENU_MODE_SEND;
                showContextMenu();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Runs send and new-note choices, keyed by the MENU_ ids.
     */
    private Handler contextMenuHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MENU_SEND_MAIL_ID:
                Command sendEmailCommand = new SendEmailCommand(NoteView.this,
                        note);
                sendEmailCommand.execute();
                break;
            case MENU_SEND_SMS_ID:
                Command sendSmsCommand = new SendSmsCommand(NoteView.this, note);
                sendSmsCommand.execute();
                break;
            case MENU_SEND_SINAWEIBO_ID:
                // The weibo send commands are kept in fields because onActivityResult continues
                // them later under request codes 3 and 12.
                sendSinaCommand = new SendSinaCommand(NoteView.this, note);
                sendSinaCommand.execute();
                break;
            case MENU_SEND_TENCENTWEIBO_ID:
                sendTencentCommand = new SendTencentCommand(NoteView.this, note);
                sendTencentCommand.execute();
                break;
            case MENU_SEND_SHAREALL_ID:
                // Posts both weibo actions in turn; each runs on a later pass of this handler,
                // Sina first.
                contextMenuHandler.sendEmptyMessage(MENU_SEND_SINAWEIBO_ID);
                contextMenuHandler.sendEmptyMessage(MENU_SEND_TENCENTWEIBO_ID);
                break;
            case MENU_NEW_TEXT_ID:
                Command newNoteCommand = new NewNoteCommand(NoteView.this,
                        note.notebookId);
                newNoteCommand.execute();
                break;
            case MENU_NEW_CAMERA_ID:
                // The camera target is a fresh file in the app's resource folder, named by the
                // current milliseconds. The command is kept so that request code 21 can read its
                // path back.
                String savePicName = System.currentTimeMillis() + ".png";
                String savePicPath = CloudNoteApp.getInstance().resourcePath
                        + savePicName;
                cameraCommand = new CameraCommand(NoteView.this, savePicPath);
                cameraCommand.execute();
                break;
            case MENU_NEW_PHOTO_ID:
                Command photoCommand = new SelectPictureCommand(NoteView.this);
                photoCommand.execute();
                break;
            case MENU_NEW_RECORD_ID:
                Command recordCommand = new NewNoteFromRecordCommand(
                        NoteView.this, note.notebookId);
                recordCommand.execute();
                break;
            case MENU_NEW_WEB_ID:
                // Opens WebClipperActivity directly instead of going through a Command.
                Intent intent = new Intent(context, WebClipperActivity.class);
                context.startActivity(intent);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Receives clicks forwarded from page JavaScript and handles them on this handler's thread,
     * where views and commands can be used.
     */
    private Handler jsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CLICK_IMAGE:
                // find the image and open it in image browse command
                if (msg.getData().containsKey(KEY_RESOURCE_ID)) {
                    Resource image = LogicCore.getInstance().getResource(
                            msg.getData().getInt(KEY_RESOURCE_ID));
                    if (image != null) {
                        ImageBrowseCommand command = new ImageBrowseCommand(
                                NoteView.this, image.path);
                        command.execute();
                    }
                }
                break;
            case CLICK_RESOURCE:
                // find the resource and open it with MIME type intent
                if (msg.getData().containsKey(KEY_RESOURCE_ID)) {
                    Resource resource = LogicCore.getInstance().getResource(
                            msg.getData().getInt(KEY_RESOURCE_ID));
                    if (resource != null) {
                        // status 7: resource still has to be downloaded
                        if (resource.status == 7) {
                            Toast.makeText(context,
                                    R.string.resourceNeedDownload,
                                    Toast.LENGTH_SHORT).show();
                            // Only the download is started; nothing opens on this tap.
                            context.startDownloadResource(resource.id);
                        } else if (new File(resource.path).exists()) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The MIME type is looked up from the resource's name, falling
                                // back to the file name of its path when the name is null or
                                // empty.
                                String type = MIMETool
                                        .getMIMETypeByFileName(resource.name == null || resource.name.equals("")
                                                ? FileUtil.getFileName(resource.path) : resource.name);
                                intent.setDataAndType(
                                        Uri.fromFile(new File(resource.path)),
                                        type);
                                context.startActivity(intent);
                                // The success toast follows the start of the viewer; when no app
                                // matches the type, only the error toast shows.
                                Toast.makeText(context,
                                        R.string.openAttachment,
                                        Toast.LENGTH_SHORT).show();
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(context,
                                        R.string.openAttachmentError,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Exposed to the page as window.Android. The generated HTML calls clickImage from each inline
     * image and clickResource from each attachment bar. WebView invokes these methods on its own
     * background thread, so each packs the id into a Message and posts it to jsHandler instead of
     * touching views.
     */
    private class JavaScriptInterface {

        @JavascriptInterface
        public void clickImage(int id) {
            Message msg = Message.obtain();
            msg.what = CLICK_IMAGE;
            Bundle data = new Bundle();
            data.putInt(KEY_RESOURCE_ID, id);
            msg.setData(data);
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void clickResource(int id) {
            Message msg = Message.obtain();
            msg.what = CLICK_RESOURCE;
            Bundle data = new Bundle();
            data.putInt(KEY_RESOURCE_ID, id);
            msg.setData(data);
            jsHandler.sendMessage(msg);
        }
    }

    /**
     * Commands whose work finishes in onActivityResult; they stay null until their menu action has
     * run.
     */
    private CameraCommand cameraCommand;
    private SendSinaCommand sendSinaCommand;
    private SendTencentCommand sendTencentCommand;

    /**
     * Builds the layout and wiring only; the note content is not read until load() or refresh()
     * posts LOAD_START.
     */
    public NoteView(ActivityController context, int noteId) {
        super(context);

        this.context = context;
        this.noteId = noteId;

        addView(LayoutInflater.from(context).inflate(R.layout.note, null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

        // This view is its own gesture listener; touches on the view, and after initialize() on
        // the WebView, are fed to it through onTouch.
        gestureDetector = new GestureDetector(this);
        setOnTouchListener(this);
        // Being long-clickable makes the view's own onTouchEvent claim the gesture, so move and up
        // events keep arriving and a fling can be recognised.
        setLongClickable(true);

        initWebView();
        initButtons();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        webview = (WebView) findViewById(R.id.webview_content);
        // JavaScript must be on for the inline onclick handlers and updateProgressText. The
        // interface name Android matches window.Android in the generated markup.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new JavaScriptInterface(), "Android");
    }

    /**
     * Rebuilds the whole page for noteId. It loads the note, its notebook's id list and its
     * resources, then writes the time, title, a rule, the content and the resource blocks into one
     * HTML string. It expects the note to exist, which the LOAD_START check ensures just before.
     */
    private void initialize() {
        note = LogicCore.getInstance().getNote(noteId);
        noteIdList = LogicCore.getInstance().getNoteIds(note.notebookId);
        // One-based position for the label; for example, the third of five ids shows 3/5. An id
        // absent from the list gives indexOf -1 and so 0/5.
        int index = noteIdList.indexOf(note.id) + 1;

        TextView tv_noteIndex = (TextView) findViewById(R.id.tv_noteIndex);
        tv_noteIndex.setText(index + "/" + noteIdList.size());

        StringBuilder resourceBuilder = new StringBuilder();
        resources = LogicCore.getInstance().getResources(note.id);
        for (Resource res : resources) {

            // Images with a local file are shown inline and tap through to clickImage. An image
            // without its file is left out of this page, and only its download is started.
            if (ResourceType.isImage(res.type)) {
                if (new File(res.path).exists()) {
                    resourceBuilder
                            .append(String
                                    .format("<div style=\"text-align:center;\"><img onclick=\"window.Android.clickImage(%1$s);\" src=\"%2$s\" /></div>",
                                            res.id, "file://" + res.path));
                } else {
                    context.startDownloadResource(res.id);
                }
            } else {
                // Other resources become a tappable bar with a thumbnail, name, size, time and a
                // right-hand button. The button is play for audio or video and more for the rest,
                // and download, overriding both, when the file is missing or the status is 7.
                String iconPath = ThumbnailUtil.getThumbnailPath(res);
                String buttonPath = "image/note_icon_more.png";
                if (ResourceType.isAudio(res.type)
                        || ResourceType.isVideo(res.type)) {
                    buttonPath = "image/note_icon_play.png";
                }
                if (!(new File(res.path).exists())
                        || res.status == 7) {
                    buttonPath = "image/note_icon_download.png";
                }

                String name;
                if (res.name != null) {
                    name = res.name;
                } else {
                    name = new File(res.path).getName();
                }

                // Names over 15 characters keep the first 8 and the last 7 characters around an
                // ellipsis; for example, a 20-character name becomes 8 + 3 + 7 = 18 characters,
                // and its ending stays visible.
                if (name.length() > 15) {
                    name = name.substring(0, 8) + "..."
                            + name.substring(name.length() - 7);
                }
                name += "(" + FileUtil.fileLength(res.fileSize) + ")";
                // Encoded after the size is appended, so the whole label is inserted as text, not
                // markup.
                name = TextUtils.htmlEncode(name);
                String fileTime = DateTools.timestampToStr(res.modifyTime,
                        "yyyy年MM月dd日 HH:mm");

                // The progress and button_icon cells carry the resource id so that
                // updateProgressText can find this bar during a download.
                resourceBuilder
                        .append(String
                                .format("<div class=\"audio\" onclick=\"window.Android.clickResource(%1$s)\"><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"fullwidth\"><tr><td width=\"3\"><img src=\"file:///android_asset/image/note_res_bar_left.png\" width=\"3\" height=\"44\" /></td><td background=\"file:///android_asset/image/note_res_bar_middle.png\"><table class=\"fullwidth\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td width=\"44\" rowspan=\"2\" style=\"font-size:9pt;\"><img name=\"\" src=\"file:///android_asset/%2$s\"/></td><td align=\"left\" style=\"font-size:9pt; padding-top:2px;\">%3$s</td><td id=\"progress%1$s\" width=\"30\" rowspan=\"2\" align=\"right\" style=\"font-size:8pt;\"><img id=\"button_icon%1$s\" src=\"file:///android_asset/%4$s\"/></td></tr><tr><td align=\"left\" style=\"font-size:9pt;\">%5$s</td></tr></table></td><td width=\"10\"><img src=\"file:///android_asset/image/note_res_bar_right.png\" width=\"10\" height=\"44\" /></td></tr></table></div>",
                                        res.id, iconPath, name, buttonPath,
                                        fileTime));
            }
        }
        String resourceHtml = String.format("<div>%1$s</div>",
                resourceBuilder.toString());

        String timeHtml = "";
        // The time line is left out when modifyTime is zero or negative.
        if (note.modifyTime > 0) {
            timeHtml = String
                    .format("<div align=\"right\" style=\"font-size:9pt; font-family:Arial, Helvetica, sans-serif; color:#999;\">%1$s</div>",
                            DateTools.timestampToStr(note.modifyTime,
                                    "yyyy-MM-dd HH:mm:ss"));
        }

        String titleHtml = "";
        if (note.title != null && !note.title.equals("")) {
            titleHtml = String
                    .format("<h3 style=\"font-family:Helvetica; font-size:14pt; font-weight:bold; color:#333; margin-top:0; margin-bottom:5px\">%1$s</h3>",
                            EmojiParser.toHtml(TextUtils.htmlEncode(note.title)));
        }

        String contentHtml = "";
        if (note.content != null && !note.content.equals("")) {
            contentHtml = String
                    .format("<div class=\"content\">%1$s</div>", EmojiParser.toHtml(note.content));
        }

        String noteHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\"><title></title></head><style type=\"text/css\">* {word-break:break-all;}body {line-height:1.5em; padding:10px 0.8em 10px 0.8em;}img {width:100%;margin:0 0 0 0;padding:0 0 0 0;}content{font-family:Helvetica;\u3000line-height:1.5em;}.audio {width:100%; margin:0 auto; margin-top:12px; margin-bottom:12px; height:44px; line-height:1.0em; position:relative; }.audiotable {width:100%;}.fullwidth {width: 100%;}</style><script type=\"text/javascript\">function updateProgressText(id, progress) {var btn = document.getElementById('button_icon' + id);if (btn instanceof Object) {    btn.style.cssText='display:none'}var e = document.getElementById('progress' + id);if (e instanceof Object) {    e.innerText = progress}}</script><body><div style=\"min-height:340px;\">"
                + timeHtml + titleHtml
                + "<hr color=\"#B7B7B7\" size=\"1\" style=\"margin-top:-5px;\">"
                + contentHtml + resourceHtml + "</div></body></html>";

        // Every newline in the assembled page, including those in the note content, becomes a
        // <br/>, so line breaks in plain text show on the page.
        webview.loadDataWithBaseURL(null,
                noteHtml.replace("\n", "<br/>"), "text/html", "UTF-8", null);
        // The WebView gets this view as its touch listener, so swipes over the page also reach the
        // gesture detector.
        webview.setOnTouchListener(this);
    }

    /**
     * Back moves to the previous screen. A tap on new note starts a text note at once, while a
     * long press opens the new-note menu.
     */
    private void initButtons() {
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                context.movePrevious();
            }
        });

        ImageButton btn_newNote = (ImageButton) findViewById(R.id.btn_newNote);
        btn_newNote.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                contextMenuHandler.sendEmptyMessage(MENU_NEW_TEXT_ID);
            }
        });
        btn_newNote.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                menuMode = MENU_MODE_NEW;
                showContextMenu();
                return true;
            }
        });
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // Send mode offers mail and SMS, plus both weibo items, whose labels get the
        // needLoginBrief suffix when the current user id is -1.
        if (menuMode == MENU_MODE_SEND) {
            menu.setHeaderIcon(android.R.drawable.ic_menu_manage);
            menu.setHeaderTitle(R.string.send);

            final MenuItem mailItem = menu.add(0, MENU_SEND_MAIL_ID, 0,
                    context.getString(R.string.sendEmail));
            final MenuItem smsItem = menu.add(0, MENU_SEND_SMS_ID, 0,
                    context.getString(R.string.sendSMS));

            String prompt = "";
            if (LogicCore.getInstance().getCurrentUserId() == -1) {
                prompt = context.getString(R.string.needLoginBrief);
            }

            final MenuItem sinaWeiboItem = menu.add(0, MENU_SEND_SINAWEIBO_ID,
                    0, context.getString(R.string.sendSinaWeibo) + prompt);
            final MenuItem tencentWeiboItem = menu.add(0,
                    MENU_SEND_TENCENTWEIBO_ID, 0,
                    context.getString(R.string.sendTencentWeibo) + prompt);

            // Each item posts its own id to contextMenuHandler 200 ms later instead of acting
            // here, so the command runs on a later pass, after the menu's click callback has
            // returned.
            mailItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    contextMenuHandler.sendEmptyMessageDelayed(
                            MENU_SEND_MAIL_ID, 200);
                    return true;
                }
            });

            smsItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    contextMenuHandler.sendEmptyMessageDelayed(MENU_SEND_SMS_ID,
                            200);
                    return true;
                }
            });

            sinaWeiboItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    contextMenuHandler.sendEmptyMessageDelayed(
                            MENU_SEND_SINAWEIBO_ID, 200);
                    return true;
                }
            });

            tencentWeiboItem
                    .setOnMenuItemClickListener(new OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            contextMenuHandler.sendEmptyMessageDelayed(
                                    MENU_SEND_TENCENTWEIBO_ID, 200);
                            return true;
                        }
                    });
        } else if (menuMode == MENU_MODE_NEW) {
            menu.setHeaderIcon(android.R.drawable.ic_menu_manage);
            menu.setHeaderTitle(R.string.newNote);

            final MenuItem textItem = menu.add(0, MENU_NEW_TEXT_ID, 0,
                    context.getString(R.string.new_text));
            final MenuItem cameraItem = menu.add(0, MENU_NEW_CAMERA_ID, 0,
                    context.getString(R.string.new_camera));
            final MenuItem photoItem = menu.add(0, MENU_NEW_PHOTO_ID, 0,
                    context.getString(R.string.new_photo));
            final MenuItem recordItem;
            // The record item, and so its listener, exists only when AudioUtil.supportMP4()
            // returns true.
            if (AudioUtil.supportMP4()) {
                recordItem = menu.add(0, MENU_NEW_RECORD_ID, 0,
                        context.getString(R.string.new_record));
                recordItem
                        .setOnMenuItemClickListener(new OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {
                                contextMenuHandler.sendEmptyMessageDelayed(
                                        MENU_NEW_RECORD_ID, 200);
                                return true;
                            }
                        });
            }

            final MenuItem webItem = menu.add(0, MENU_NEW_WEB_ID, 0,
                    context.getString(R.string.new_web));

            textItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    contextMenuHandler.sendEmptyMessageDelayed(
                            MENU_NEW_TEXT_ID, 200);
                    return true;
                }
            });

            cameraItem
                    .setOnMenuItemClickListener(new OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            contextMenuHandler.sendEmptyMessageDelayed(
                                    MENU_NEW_CAMERA_ID, 200);
                            return true;
                        }
                    });

            photoItem
                    .setOnMenuItemClickListener(new OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            contextMenuHandler.sendEmptyMessageDelayed(
                                    MENU_NEW_PHOTO_ID, 200);
                            return true;
                        }
                    });

            webItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    contextMenuHandler.sendEmptyMessageDelayed(MENU_NEW_WEB_ID,
                            200);
                    return true;
                }
            });
        }
    }

    /**
     * Takes progress as a fraction and calls the page's updateProgressText, which hides the bar's
     * button icon and writes the percentage in its cell; for example, 0.425 gives (int) 42.5 =
     * 42%. Only non-image resources are rendered with those element ids.
     */
    public void refreshDownloadProgress(int resourceId, float progress) {
        webview.loadUrl("javascript:updateProgressText('" + resourceId + "','"
                + (int) (progress * 100) + "%')");
    }

    /**
     * Posts instead of building directly, so the page is rebuilt on the handler's thread after the
     * current call returns.
     */
    @Override
    public void load() {
        handler.sendEmptyMessage(LOAD_START);
    }

    @Override
    public void refresh() {
        // Also reapplies the app's current background image, then reloads like load().
        setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
        handler.sendEmptyMessage(LOAD_START);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes flows started by this view's commands, keyed by request code.
        switch (requestCode) {
        case 20:
            // Request code 20 carries a picked image's URI. Its file path is read from
            // MediaStore's DATA column and copied into the resource folder under a millisecond
            // name before the new note is made.
            if (data != null) {
                Uri originalUri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = context.managedQuery(originalUri, proj, null,
                        null, null);
                if (cursor != null) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    String savePicName = System.currentTimeMillis() + ".png";
                    String savePicPath = CloudNoteApp.getInstance().resourcePath
                            + savePicName;
                    FileUtil.copyFile(path, savePicPath);
                    // The note is created only when the copy produced a file.
                    if (new File(savePicPath).exists()) {
                        Command command = new NewNoteFromPicCommand(
                                NoteView.this, note.notebookId,
                                new String[] { savePicPath });
                        command.execute();
                    }
                }
            }
            break;
        case 21:
            // Reads the path back from the stored CameraCommand, which is the file the camera was
            // told to write.
            String imagePath = cameraCommand.getFilePath();
            // Only a picture the camera wrote (Android may create the file empty for the camera).
            if (new File(imagePath).length() > 0) {
                Command command = new NewNoteFromPicCommand(NoteView.this,
                        note.notebookId, new String[] { imagePath });
                command.execute();
            }
            break;
        case 3:
            // Continues the Sina send for the current note only when resultCode is 1.
            if (resultCode == 1) {
                sendSinaCommand.send(note);
            }
            break;
        case 12:
            // With resultCode 12, the returned intent's verifier extra is passed to the stored
            // Tencent command.
            if (resultCode == 12) {
                String verifier = data.getExtras().getString("verifier");
                sendTencentCommand.achieveVerifier(verifier);
            }
            break;

        }
    }

    /**
     * The gesture callbacks other than onFling do nothing and return false, leaving these touches
     * unconsumed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Only mostly horizontal flings count. A right-to-left fling of more than 100 px and faster
     * than 200 px/s opens the next note in noteIdList, and left-to-right opens the previous one;
     * at either end nothing happens. For example, a drag from x=400 to x=250 at 900 px/s moves one
     * note forward. A null event ends the check early, and returning false leaves the touch to the
     * WebView.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        if (e1 == null || e2 == null)
            return false;

        if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
            if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                if (noteIdList.indexOf(note.id) < noteIdList.size() - 1) {
                    noteId = noteIdList.get(noteIdList.indexOf(note.id) + 1);
                    load();
                }
            } else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                if (noteIdList.indexOf(note.id) > 0) {
                    noteId = noteIdList.get(noteIdList.indexOf(note.id) - 1);
                    load();
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shared by this view and the WebView; the detector's result is returned as the consumed
        // flag.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again each time it is prepared, so items never pile up.
        menu.clear();
        context.getMenuInflater().inflate(R.menu.menu_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The chosen item's resource id is posted 200 ms later as the what code for
        // optionMenuHandler; returning true marks the selection as handled.
        optionMenuHandler.sendEmptyMessageDelayed(item.getItemId(), 200);
        return true;
    }
}
