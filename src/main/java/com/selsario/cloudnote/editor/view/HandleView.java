/*
 * Selection drag handle shown in a non-touchable PopupWindow over the editor. A front handle
 * follows the selection start position and sits centred on the top-left corner of its bounds; the
 * other follows the end position at the bottom-right corner. show recomputes that position from
 * the page, then moves, shows or dismisses the popup depending on whether the handle overlaps the
 * editor's visible rect. The handle is a square box with a bitmap rasterized once from a drawable
 * and centred in it.
 */
package com.selsario.cloudnote.editor.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.select.Selection;

public class HandleView extends View {
    
    private Editor editor;
    /**
     * Top-left of the handle box in editor coordinates, set by updatePos.
     */
    private int xPos;
    private int yPos;
    private int width;
    private int height;
    private Bitmap bitmap;
    private PopupWindow container;
    
    private boolean selected;
    /**
     * True for the handle tied to the selection start, false for the end.
     */
    private boolean isFront;

    public HandleView(Editor editor, boolean isFront) {
        super(editor.getContext());
        
        this.editor = editor;
        this.isFront = isFront;
        
        initialize();
    }

    private void initialize() {
        // Square box one eighth of Define.widthPx: 1080 gives 135 by 135.
        width = Define.widthPx / 8;
        height = width;
        
        container = new PopupWindow(this, width, height);
        // Disabling clipping lets the popup extend past the screen edges instead of being pushed
        // back inside.
        container.setClippingEnabled(false);
        container.setFocusable(false);
        container.setTouchable(false);
        
        Drawable drawable = editor.getContext().getResources().getDrawable(R.drawable.editor_handle);
        // Rasterized at the drawable's intrinsic size, independent of the box size; onDraw centres
        // it and recycle frees it.
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(c);
    }
    
    private void updatePos() {
        Selection selection = Editor.getInstance().getSelection();
        if (selection != null) {
            Rect rect = Editor.getInstance().getPage()
                    .getAbsBoundsByCp(isFront ? selection.getStartCp() : selection.getEndCp(), null);
            // With no bounds the previous position is kept; with rect.left 200 and width 135 a
            // front handle gets xPos 133.
            if (rect != null) {
                xPos = (isFront ? rect.left : rect.right) - width / 2;
                yPos = (isFront ? rect.top : rect.bottom) - height / 2;
            }        
        }
    }
    
    public void refresh() {
        updatePos();
    }

    public void show() {
        refresh();
        
        int[] location = new int[2];
        // Popup coordinates are window-relative, so the editor's offset in the window is added to
        // the editor-relative position.
        editor.getLocationInWindow(location);
        if (isVisible()) {
            if (container.isShowing()) {
                container.update(location[0] + xPos, location[1] + yPos, width, height);
            } else {
                container.showAtLocation(editor, Gravity.NO_GRAVITY,
                        location[0] + xPos, location[1] + yPos);
            }
        } else {
            container.dismiss();
        }
    }
    
    public void dismiss() {
        container.dismiss();
    }
    
    public boolean isVisible() {
        Selection selection = Editor.getInstance().getSelection();
        if (selection.isValid()) {
            Rect r = editor.getVisibleRect();
            // Visible if any of the four box corners lies inside the visible rect, so a partly
            // scrolled-off handle still shows.
            if (r.contains(xPos, yPos)
                || r.contains(xPos + width, yPos + height)
                || r.contains(xPos, yPos + height)
                || r.contains(xPos + width, yPos)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A bitmap larger than the box gives a negative offset and is cropped on both sides.
        canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, (height - bitmap.getHeight()) / 2, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void doSelected() {
        selected = true;
    }

    public void unSelected() {
        selected = false;
    }
    
    public int getYOffset() {
        // Half the box height, positive for the front handle and negative for the end: height 135
        // gives 67 or -67.
        return (isFront) ? height / 2 : -height / 2;
    }
    
    /**
     * A fresh rect in editor coordinates, the same space updatePos uses.
     */
    public Rect getBounds() {
        return new Rect(xPos, yPos, xPos + width, yPos + height);
    }
    
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }
}
