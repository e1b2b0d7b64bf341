/*
 * Shows the background images listed in the bundled image_info.xml asset as a grid of previews.
 * Tapping a preview downloads the full image on a worker thread and saves it under the app's
 * background image path, while a progress dialog blocks the screen. The thread posts the outcome
 * to a handler on the UI thread, which dismisses the dialog and then either shows an error toast
 * or opens SettingBgImageView with the saved file path. loadImageInfoFromAssetsXml supplies
 * [preview, url] pairs: index 0 feeds the grid adapter, and index 1 names both the remote file and
 * the local copy, so grid positions and array rows line up.
 */
package com.selsario.cloudnote.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.adapter.BackgroundPreviewAdapter;
import com.selsario.cloudnote.util.FileUtil;
import com.selsario.cloudnote.util.NetUtil;
import com.selsario.cloudnote.util.XmlDocument;
import com.selsario.cloudnote.view.base.BaseView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.conn.ClientConnectionManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SettingBackgroundView extends BaseView {
    /**
     * Both codes are constant variables (final and initialized with constants), which is what lets
     * the handler use them as switch labels.
     */
    private final int DOWNLOAD_FAIL = 0;
    private final int DOWNLOAD_SUCCESS = 1;
    private ProgressDialog dialog;

    public SettingBackgroundView(ActivityController context) {
        super(context);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.setting_background, null),
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

        // The dialog is built here, before any grid click can call dialog.show() from the click
        // listener.
        initProgressDialog();
        initialize();
    }

    private void initProgressDialog() {

        // The dialog is not cancelable, so it stays up until the handler dismisses it for either
        // outcome.
        dialog = new ProgressDialog(context);

        dialog.setMessage("Please wait while loading...");

        dialog.setIndeterminate(true);

        dialog.setCancelable(false);
    }


    private void initialize() {
        // The array is final so the click listener and the download thread can read it; row i
        // matches grid position i because the preview list below is built in the same order.
        final String[][] imageInfo = loadImageInfoFromAssetsXml();

        ArrayList<String> previewPathList = new ArrayList<String>();
        for (String[] info : imageInfo) {
            previewPathList.add(info[0]);
        }

        BackgroundPreviewAdapter adapter = new BackgroundPreviewAdapter(context, previewPathList);

        final GridView gv_images = (GridView) findViewById(R.id.gv_images);
        gv_images.setAdapter(adapter);

        gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // Accepts only positions that index into imageInfo; -1 is AdapterView's invalid
                // position. For example, with three entries only positions 0 to 2 start a
                // download.
                if(position!=-1 && position < imageInfo.length){

                    // The dialog is shown on the UI thread before the worker starts, so the
                    // handler's dismiss always follows a show.
                    dialog.show();
                    new Thread() {
                        @Override
                        public void run() {
                            // The remote address is a fixed themes base plus the row's url file
                            // name. For example, an entry whose url is bg1.jpg is fetched as
                            // base+bg1.jpg and saved as backgroundImagePath+bg1.jpg.
                            String url = "http://cloudnote.example/themes/client/"+imageInfo[position][1];
                            try {
                                NetUtil.Response result = NetUtil.get(url);

                                if (result != null) {
                                    InputStream input = result.getInputStream();
                                    FileUtil.copyFile(input, CloudNoteApp.getInstance().backgroundImagePath+imageInfo[position][1]);
                                    // The connection manager is shut down only after copyFile has
                                    // read the whole stream, because the stream reads from that
                                    // connection.
                                    ClientConnectionManager ccm = result.getClientConnectionManager();
                                    ccm.shutdown();
                                    // The saved path travels in the message bundle under "path",
                                    // and the handler reads it back under that key.
                                    Message msg = Message.obtain();
                                    Bundle data = new Bundle();
                                    data.putString("path", CloudNoteApp.getInstance().backgroundImagePath+imageInfo[position][1]);
                                    msg.setData(data);
                                    msg.what = DOWNLOAD_SUCCESS;
                                    // Views, toasts and the dialog may only be touched on the UI
                                    // thread, so the worker hands its result over through the
                                    // handler.
                                    handler.sendMessage(msg);

                                } else {
                                    // No response body: the dialog closes with the error toast.
                                    handler.sendEmptyMessage(DOWNLOAD_FAIL);
                                }

                            }
                            catch (IOException e) {
                                // An IOException from either the request or the file copy ends in
                                // the same failure message.
                                handler.sendEmptyMessage(DOWNLOAD_FAIL);
                            }
                        }
                    }.start();
                }

            }
        });

    }

    @Override
    public void refresh() {
        // Reapplies the app-wide background drawable, so a change made elsewhere shows up on this
        // screen.
        setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
    }

    // Each <image> entry holds a <preview> file name and a <url> file name.
    public String[][] loadImageInfoFromAssetsXml() {
        // If opening or parsing the asset throws, the empty catches leave this null, and null is
        // returned.
        String[][] infos = null;
        try {
            DocumentBuilder builder = XmlDocument.getDocumentBuilder();

            Document doc = builder.parse(context.getResources().getAssets().open("image_info.xml"));
            Element rootElement = doc.getDocumentElement();

            NodeList items = rootElement.getElementsByTagName("image");

            // There is one row per <image> element, and each row starts out as two null strings.
            infos = new String[items.getLength()][2];

            for (int i = 0; i < items.getLength(); i++) {
                Node item = items.item(i);
                if (item.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                Element itemElement = (Element) item;
                NodeList previews = itemElement.getElementsByTagName("preview");
                NodeList urls = itemElement.getElementsByTagName("url");

                // An entry without exactly one <preview> and one <url> is skipped, and its row
                // keeps the two nulls allocated above.
                if (previews.getLength() != 1 || urls.getLength() != 1) {
                    continue;
                }

                infos[i] = new String[2];

                // Reads the text of each tag's first child node, which is the text node when the
                // tag holds plain text.
                infos[i][0] = previews.item(0).getChildNodes().item(0).getNodeValue();
                infos[i][1] = urls.item(0).getChildNodes().item(0).getNodeValue();
            }

        }
        catch (IOException ex) {

        }
        catch (SAXException e) {

        }
        catch (ParserConfigurationException e) {

        }
        return infos;
    }

    /**
     * The handler is created while the view is being constructed, so its messages run on that
     * thread's looper, which is the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // The dialog is dismissed before the branch, so success and failure both close it.
            dialog.dismiss();

            switch (msg.what) {
                case DOWNLOAD_FAIL:
                    Toast.makeText(context, R.string.setBackgroundError1, Toast.LENGTH_SHORT).show();
                    break;
                case DOWNLOAD_SUCCESS:
                    Bundle data = msg.getData();
                    String path = data.getString("path");
                    // A missing path or a file that does not exist on disk is reported with the
                    // same toast as a failed download.
                    if(path==null || !new File(path).exists()){
                        Toast.makeText(context, R.string.setBackgroundError1, Toast.LENGTH_SHORT).show();
                    }else{
                        context.moveNext(new SettingBgImageView(context, path), true, true);
                    }

                    break;

            }
        }
    };

}
