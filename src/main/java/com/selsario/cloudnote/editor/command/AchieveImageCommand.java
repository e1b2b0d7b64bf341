/*
 * Fetches remote pictures that the open note points to but that are not on the device yet, then
 * fits them into the layout. execute walks every paragraph and fragment of the document on the
 * calling thread. It gathers picture fragments whose path is neither a local file nor one of the
 * bundled asset prefixes, and whose cached copy is missing. A background thread then downloads
 * each one through achieve and hands the size update and recomposition back to handler, whose
 * thread also runs the final requestLayout.
 */
package com.selsario.cloudnote.editor.command;

import android.os.Handler;
import android.os.Message;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.compose.PartFragmentCompositor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.util.BitmapUtils;
import com.selsario.cloudnote.util.FileUtil;
import com.selsario.cloudnote.util.MD5Util;
import com.selsario.cloudnote.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.conn.ClientConnectionManager;

public class AchieveImageCommand implements Commander {
    
    /**
     * Built with no Looper argument, so it runs on the thread that creates the command, and that
     * thread must have a Looper. Every message it gets only asks the editor to lay out again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Editor.getInstance().requestLayout();
        }
    };
    
    private ArrayList<PictureFragment> picFragList = new ArrayList<PictureFragment>();

    @Override
    public void execute() {
        if (Editor.getInstance().getDocument().getChildHead() != null) {
            Paragraph p = (Paragraph) Editor.getInstance().getDocument().getChildHead();
            // Paragraphs form a ring, so the walk stops once next comes back to the document's
            // head; the same holds for the fragments inside each paragraph.
            do {
                if (p.getChildHead() != null) {
                    Fragment frag = p.getChildHead();
                    do {
                        if (frag instanceof  PictureFragment && 
                                !new File(((PictureFragment) frag).getPicPath()).exists() &&
                                !((PictureFragment) frag).getPicPath().startsWith("emoji") &&
                                !((PictureFragment) frag).getPicPath().startsWith("editor/checkbox") &&
                                !((PictureFragment) frag).getPicPath().startsWith("image/note_icon")) {
                            // Downloads are cached under resourcePath plus the MD5 of the
                            // picture's path, so a fragment whose cached file already exists is
                            // left out.
                            String filePath =CloudNoteApp.getInstance().resourcePath + MD5Util.getMD5Str(((PictureFragment) frag).getPicPath());
                            if(!new File(filePath).exists()){
                                picFragList.add((PictureFragment) frag);
                            }
                        }
                        frag = frag.next();
                    } while (frag != p.getChildHead());
                }
                p = (Paragraph) p.next();
            } while (p != Editor.getInstance().getDocument().getChildHead());
            
            new Thread(new Runnable() {
                public void run() {
                    for(final PictureFragment frag : picFragList){
                        achieve(frag.getPicPath());
                        String filePath =CloudNoteApp.getInstance().resourcePath + MD5Util.getMD5Str(frag.getPicPath());
                        // A failed download leaves no file, so that fragment is skipped and keeps
                        // its old size.
                        if(new File(filePath).exists()){
                            final int[] size = BitmapUtils.getImageWH(filePath);
                            // The document is changed on the handler's thread, where the user's
                            // edits and the layout change it too.
                            handler.post(new Runnable() {
                                public void run() {
                                    // Sizes of zero or less keep the fragment's current size;
                                    // larger ones are capped, so a 3000 by 2000 picture with
                                    // widthPx 1080 and heightPx 1920 gets 1080 by 1920.
                                    if(size[0] > 0 && size[1] > 0){
                                        // 25 and 26 are the width and height property keys
                                        frag.getPropertySet().put(PropertyId.picture_width, Math.min(size[0], Define.widthPx));
                                        frag.getPropertySet().put(PropertyId.picture_height, Math.min(size[1], Define.heightPx));
                                    }
                                    PartFragmentCompositor pCompositor = new PartFragmentCompositor();
                                    pCompositor.setComposition(frag);
                                    pCompositor.compose();
                                }
                            });
                            // This is queued after the posted runnable on the same queue, so
                            // layout runs only once the new size and composition are in place.
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
            }).start();
        }
    }
    
    /**
     * Writes the response body to the same cache path that execute checks; a null or empty url, a
     * null response or an IOException writes nothing and reports nothing.
     */
    private void achieve(String url){ 
        if (url != null && !url.equals("")) {   
            try {   
             // 获得网络图片 
              NetUtil.Response response = NetUtil.get(url);
              if (response != null) {   
                    InputStream is = response.getInputStream();  
                    String filePath = CloudNoteApp.getInstance().resourcePath + MD5Util.getMD5Str(url);
                    FileUtil.copyFile(is, filePath);
                     // The connection manager is shut down once the copy is done, closing its
                     // connections.
                     ClientConnectionManager cm = response.getClientConnectionManager();
                    cm.shutdown();
              } 
            } catch (IOException e) {   
            }  
        }   
      
    }
}
