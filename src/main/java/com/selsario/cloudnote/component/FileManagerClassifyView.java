package com.selsario.cloudnote.component;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.util.FITLog;
import com.selsario.cloudnote.util.FileAnalysis;
import com.selsario.cloudnote.view.FileManagerView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class covers all operations on classify view of file
 * manager.
 * 
 */
public class FileManagerClassifyView extends LinearLayout {

    /**
     * The parent view object of this class object.
     */
    private FileManagerView view;

    /**
     * The classify view. Show the types and account of file in SD
     * card.
     */
    private View classifyView;

    /**
     * The view to show files in SD card.
     */
    private FileManagerSDView sdView;

    /**
     * The progress dialog to show scanning progress.
     */
    private ProgressDialog dialog;

    /**
     * The timer task to update progress dialog every half second.
     */
    private Timer timer;

    /**
     * Holds the per-type file counts. open and close bracket one full scan.
     */
    private FileAnalysis fileAnalysis;

    private Thread thread;

    private final int SCAN_START = 1;

    private final int SCAN_PROGRESS_NOTICE = 2;

    private final int SCAN_END = 3;

    /**
     * Created on the constructing thread, normally the UI thread. The scan thread and the timer
     * thread reach the dialog only through these messages.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCAN_START:
                    // The scan runs off the UI thread. SCAN_END is sent in finally, so the dialog
                    // closes and the counts refresh even when open or scan throws. It carries its
                    // thread, so the end of a cancelled scan is told from the current one's.
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                fileAnalysis.open();
                                scan(CloudNoteApp.getInstance().sdcardPath);
                                // A cancelled scan stopped part way: it does not replace the index.
                                if (!Thread.currentThread().isInterrupted()) {
                                    fileAnalysis.close();
                                }

                            } catch (IOException e) {
                                FITLog.log(e.getMessage());
                            } finally {
                                handler.sendMessage(handler.obtainMessage(SCAN_END, Thread.currentThread()));
                            }
                        }
                    });
                    thread.start();
                    break;
                case SCAN_PROGRESS_NOTICE:
                    Bundle data = msg.getData();
                    int progress = data.getInt("progress");
                    // Progress comes from elapsed time, not from scan work, so the bar is held
                    // below 100. Only SCAN_END sets it to 100.
                    if (progress < 100) {
                        dialog.setProgress(progress);
                    }
                    break;
                case SCAN_END:
                    // Reached both when the scan finishes and from the Cancel button (no thread).
                    // The end of a scan that is no longer current (cancelled, perhaps followed by a
                    // new one) changes nothing. Interrupt is issued only while the scan thread is
                    // still running.
                    if (msg.obj != null && msg.obj != thread) {
                        break;
                    }
                    if (thread != null && thread.isAlive()) {
                        thread.interrupt();
                    }
                    thread = null;
                    dialog.setProgress(100);
                    dialog.dismiss();
                    if (timer != null) {
                        timer.cancel();
                    }
                    showClassifyResult();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Constructor.
     * 
     * @param view
     *            the parent file manager view
     */
    public FileManagerClassifyView(FileManagerView view) {
        super(view.getActivityContext());
        this.view = view;

        classifyView = LayoutInflater.from(view.getActivityContext())
                .inflate(R.layout.file_manager_classify, null);
        // Added before initialize, so findViewById can reach the type containers.
        addView(classifyView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        initialize();
    }

    /**
     * Initializes classify view.
     */
    private void initialize() {

        fileAnalysis = new FileAnalysis();

        View container_music = findViewById(R.id.container_music);
        container_music.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFiles("music");
            }
        });

        View container_video = findViewById(R.id.container_video);
        container_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFiles("video");
            }
        });

        View container_photo = findViewById(R.id.container_photo);
        container_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFiles("photo");
            }
        });

        View container_document = findViewById(R.id.container_document);
        container_document.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFiles("document");
            }
        });

        View container_rar = findViewById(R.id.container_rar);
        container_rar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFiles("rar");
            }
        });

        View container_other = findViewById(R.id.container_other);
        container_other.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFiles("other");
            }
        });

        showClassifyResult();
    }

    /**
     * Shows all files with the specified file type.
     * 
     * @param type
     *            the file type
     */
    private void showFiles(String type) {
        // A type with more than 500 files is not listed; a toast is shown instead.
        if (fileAnalysis.getCount(type) > 500) {
            Toast.makeText(view.getContext(),
                    R.string.fileTooMany,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Only one list view is kept. The old one is removed before a new one takes the place
            // of the hidden classify view.
            if (sdView != null) {
                removeView(sdView);
            }
            sdView = new FileManagerSDView(view, type);
            classifyView.setVisibility(View.GONE);
            addView(sdView, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            sdView.initData();
        }
    }

    /**
     * Shows the account for each file type.
     * 
     * @param view
     *            the container of the file type
     * @param count
     *            the number of files of that type
     */
    private void showAccount(View view, int count) {
        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
        // A container without a count label is left unchanged.
        if (tv_count != null) {
            tv_count.setText(String.valueOf(count));
        }
    }

    /**
     * Begins classifying all files in SD card.
     */
    private void classify() {
        this.dialog = new ProgressDialog(view.getActivityContext());
        this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.dialog.setTitle(R.string.progressShow);
        this.dialog.setMessage(view.getActivityContext()
                .getString(R.string.classify));
        this.dialog.setIcon(android.R.drawable.ic_dialog_alert);
        this.dialog.setMax(100);
        this.dialog.setButton(
                view.getActivityContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(SCAN_END);
                    }
                });
        // The back key cannot dismiss the dialog. The Cancel button is the only way out, and it
        // ends the scan through SCAN_END.
        this.dialog.setCancelable(false);
        this.dialog.show();
        this.dialog.setProgress(0);

        // SCAN_START goes through the handler, so the scan thread starts only after this method
        // returns to the looper.
        handler.sendEmptyMessage(SCAN_START);
        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    private long startTime = System.currentTimeMillis();

                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        Bundle data = new Bundle();
                        // This estimate reaches 100 after 25 seconds: 100 * elapsedMs / 1000 / 25,
                        // so 5000 ms gives 20. The first tick comes after 500 ms, then every 500
                        // ms.
                        int progress = (int) (100.000000f * (System.currentTimeMillis() - startTime) / 1000 / 25);
                        Log.d("progress", progress + "");
                        data.putInt("progress", progress);
                        msg.setData(data);
                        msg.what = SCAN_PROGRESS_NOTICE;
                        handler.sendMessage(msg);
                    }
                },
                500, 500);
    }

    /**
     * Goes back to parent view.
     */
    public void backToParent() {
        // While a file list is showing, back is handed to it. Otherwise the activity is finished.
        if (classifyView.getVisibility() != View.VISIBLE) {
            sdView.backToParent();
        } else {
            view.getActivityContext().finish();
        }
    }

    /**
     * Shows the classify view.
     */
    public void showMain() {
        classifyView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the classify result.
     */
    private void showClassifyResult() {
        View container_music = findViewById(R.id.container_music);
        showAccount(container_music, fileAnalysis.getCount("music"));

        View container_video = findViewById(R.id.container_video);
        showAccount(container_video, fileAnalysis.getCount("video"));

        View container_photo = findViewById(R.id.container_photo);
        showAccount(container_photo, fileAnalysis.getCount("photo"));

        View container_document = findViewById(R.id.container_document);
        showAccount(container_document, fileAnalysis.getCount("document"));

        View container_rar = findViewById(R.id.container_rar);
        showAccount(container_rar, fileAnalysis.getCount("rar"));

        View container_other = findViewById(R.id.container_other);
        showAccount(container_other, fileAnalysis.getCount("other"));
    }

    /**
     * Refresh the classify view.
     */
    public void refresh() {
        // Skipped while a scan dialog is showing, so a second scan is not started over a running
        // one. A rescan starts only when fileAnalysis reports outdated data.
        if (dialog == null || !dialog.isShowing()) {
            if (fileAnalysis.outdate()) {
                classify();
            } else {
                showClassifyResult();
            }
        }
    }

    /**
     * Makes statistics for all files in SDcard.
     */
    public void statistic() {
        // Forces a full rescan unless one is already in progress.
        if (dialog == null || !dialog.isShowing()) {
            classify();
        }
    }

    /**
     * Walks the tree depth-first from path and records each file. Hidden entries and names
     * starting with a dot are skipped, along with their subtrees.
     */
    private void scan(String path) {

        File file = new File(path);
        // A cancelled scan (its thread interrupted) stops walking here.
        if (Thread.currentThread().isInterrupted() || !file.exists() || file.isHidden()) {
            return;
        }

        if (file.isFile()) {
            try {
                // A file that cannot be recorded is skipped, so the rest of the scan continues.
                fileAnalysis.record(file);
            } catch (IOException e) {

            }
        } else if (file.isDirectory()) {
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !filename.startsWith(".");
                }
            });
            // listFiles returns null for directories that cannot be read
            if (files != null) {
                for (File f : files) {
                    scan(f.getAbsolutePath());
                }
            }
        }

    }
}
