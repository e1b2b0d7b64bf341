/*
 * Loupe popup filling the window that shows an enlarged circle of editor content around a point.
 * setPos gives the point; each onDraw captures a region around it with GraphicsRender, clips it to
 * a circle on white, overlays the caret, scales it up and draws the frame bitmap on top, both
 * centred on the point and 100 px above it. The region size comes from the frame bitmap minus 30
 * px divided by scale, and is clamped to stay inside the editor.
 */
package com.selsario.cloudnote.editor.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.draw.BitmapPool;
import com.selsario.cloudnote.editor.draw.GraphicsRender;
import com.selsario.cloudnote.util.BitmapUtils;

public class Magnifier extends View {
    
    private Editor editor;
    private PopupWindow container;
    private Bitmap bitmap;
    private int xPos;
    private int yPos;
    private float scale;//放大倍数
    /**
     * Supplies the working bitmap each capture draws into.
     */
    private BitmapPool bitmapPool;

    public Magnifier(Editor editor) {
        super(editor.getContext());
        this.editor = editor;
        
        initialize();
    }

    private void initialize() {
        bitmap = BitmapFactory.decodeResource(editor.getContext().getResources(), R.drawable.magnifier);
        bitmapPool = new BitmapPool();
        // At 2.0 the captured region is half the frame's inner size in each direction.
        scale = 2.0f;
        
        // Full-window, background-free, non-focusable and non-touchable, so it only paints and
        // touches still reach the editor.
        container = new PopupWindow(editor.getContext());
        container.setClippingEnabled(false);
        container.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        container.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        container.setBackgroundDrawable(null);
        container.setFocusable(false);
        container.setTouchable(false);
        container.setAnimationStyle(R.style.Animations_PopUpMenu_Reflect);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        container.setContentView(this);
        setFocusable(false);
    }
    
    public void show() {
        // Shown at 0,0 because it fills the window; placement is done in onDraw.
        container.showAtLocation(editor, Gravity.NO_GRAVITY, 0, 0);
    }
    
    public void dismiss() {
        container.dismiss();
    }
    
    public boolean isShowing() {
        return container.isShowing();
    }
    
    public void setPos(int x, int y) {
        this.xPos = x;
        this.yPos = y;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bm = getAttentionBitmap();
        if (bm != null) {
            // Subtracting the visible rect top turns the editor-content y into a screen y inside
            // the popup.
            canvas.drawBitmap(bm,
                    xPos - bm.getWidth() / 2,
                    yPos - editor.getVisibleRect().top - bm.getHeight() / 2 - 100,
                    null);
            // A new magnified bitmap is built for every frame and recycled right after drawing.
            bm.recycle();
        }
        canvas.drawBitmap(bitmap,
                xPos - bitmap.getWidth() / 2,
                yPos - editor.getVisibleRect().top - bitmap.getHeight() / 2 - 100,
                null);
    }
    
    private Rect getAttentionRegion() {
        Rect rect = new Rect();
        // Keeps the region inside the editor: width 100, xPos 30 gives 0..100; editor width 720,
        // xPos 700 gives 620..720; otherwise centred on xPos.
        if (xPos < getAttentionWidth() / 2) {
            rect.left = 0;
            rect.right = getAttentionWidth();
        } else if (editor.getWidth() - xPos < getAttentionWidth() / 2) {
            rect.left = editor.getWidth() - getAttentionWidth();
            rect.right = editor.getWidth();
        } else {
            rect.left = xPos - getAttentionWidth() / 2;
            rect.right = xPos + getAttentionWidth() / 2;
        }
        if (yPos < getAttentionHeight() / 2) {
            rect.top = 0;
            rect.bottom = getAttentionHeight();
        } else if (editor.getHeight() - yPos < getAttentionHeight() / 2) {
            rect.top = editor.getHeight() - getAttentionHeight();
            rect.bottom = editor.getHeight();
        } else {
            rect.top = yPos - getAttentionHeight() / 2;
            rect.bottom = yPos + getAttentionHeight() / 2;
        }
        return rect;
    }
    
    private int getAttentionWidth() {
        // Frame width 230 at scale 2 gives (230 - 30) / 2 = 100 px.
        return (int) ((bitmap.getWidth() - 30) / scale);
    }
    
    private int getAttentionHeight() {
        return (int) ((bitmap.getHeight() - 30) / scale);
    }
    
    private Bitmap getAttentionBitmap() {
        Rect rect = getAttentionRegion();
        GraphicsRender render = new GraphicsRender();
        Bitmap viewBm = render.getBitmapInRect(rect);
        Bitmap bm = bitmapPool.getBitmap(rect.width(), rect.height());
        Canvas canvas = new Canvas(bm);
        canvas.save();
        Path path = new Path();
        // Circle of radius half the region width centred in it; content outside is not drawn over.
        path.addCircle(rect.width() / 2, rect.height() / 2, rect.width() / 2, Path.Direction.CCW);
        canvas.clipPath(path);
        canvas.drawColor(Color.WHITE);
        Rect drawRect = new Rect(0, 0, rect.width(), rect.height());
        // Same source and destination rect, so the top-left of the rendered content is copied at
        // 1:1.
        canvas.drawBitmap(viewBm, drawRect, drawRect, null);
        viewBm.recycle();
        // Restoring drops the circle clip, so the caret below is drawn unclipped.
        canvas.restore();
        
        // Shifts the canvas so the caret, drawn in page coordinates, lands relative to the
        // region's top-left.
        canvas.translate(-rect.left, -rect.top);
        // Caret.draw also clears the caret's change flag or flips its blink state, so each
        // magnifier frame affects the editor caret's next colour.
        Editor.getInstance().getCaret().draw(canvas);
        
        // Scaled to the region size times scale, e.g. 100 by 2 to 200.
        return BitmapUtils.resizePreviewBitmap(bm, (int) (getAttentionWidth() * scale), (int) (getAttentionHeight() * scale));
    }
}
