/*
 * Draws the editor's blinking text caret. A Timer fires after half a second and then every second,
 * posting to a Handler that repaints either the whole editor after a move or only the caret's
 * rectangle. draw paints the caret solid right after setCaretPos, otherwise alternating blue and
 * white. The position is a character position plus a flag choosing the back edge of that
 * character's bounds.
 */
package com.selsario.cloudnote.editor.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.selsario.cloudnote.editor.Editor;

import java.util.Timer;
import java.util.TimerTask;

public class Caret {
    
    /**
     * Set by setCaretPos and cleared by the next draw; while set, the tick repaints the whole
     * editor and the caret is drawn solid instead of blinking.
     */
    private boolean isChanged;
    private boolean blink;
    
    private Timer timer = new Timer();
    /**
     * The no-argument Handler binds to the Looper of the thread building the Caret, so ticks are
     * handled there rather than on the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Editor.getInstance().isFocusable()) return;
            if (cp == -1) return;
            if (isChanged) {
                Editor.getInstance().invalidate();
            } else {
                Rect rect = getCaretRect(cp, atBack);
                if (rect != null) {
                    Editor.getInstance().invalidate(rect);
                }
            }
        }
    };
    
    /**
     * Character position in the page, or -1 for no caret, which makes both the tick and draw do
     * nothing.
     */
    private int cp;
    private boolean atBack;

    public Caret() {
        cp = -1;
        // The TimerTask runs on the Timer's own thread, so it only posts a message and leaves the
        // view work to the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 500, 1000);
    }
    
    public void setCaretPos(int cp, boolean atBack) {
        this.cp = cp;
        this.atBack = atBack;
        this.isChanged = true;
    }
    
    public void draw(Canvas canvas) {
        if (cp != -1) {
            Rect rect = getCaretRect(cp, atBack);
            if (rect != null) {
                Paint paint = new Paint();
                if (isChanged) {
                    paint.setColor(Color.rgb(25, 86, 135));
                    isChanged = false;
                } else {
                    paint.setColor(blink ? Color.rgb(25, 86, 135) : Color.WHITE);
                    // Flips on every draw that is not right after a move, so repeated ticks
                    // alternate the two colours.
                    blink = !blink;
                }
                
                canvas.drawRect(rect, paint);
            }
        }
    }
    
    private Rect getCaretRect(int cp, boolean atBack) {
        Rect rect = null;
        Rect bounds = Editor.getInstance().getPage().getAbsBoundsByCp(cp, null);
        if (bounds != null) {
            int left = atBack ? bounds.right : bounds.left;
            // A 4 px wide bar centred on the chosen edge: bounds.left 100 with atBack false gives
            // left 98, right 102.
            rect = new Rect(left - 2, bounds.top, left + 2, bounds.bottom);
        }
        return rect;
    }
    
    public Rect getCaretRect() {
        return getCaretRect(cp, atBack);
    }

    public int getCp() {
        return cp;
    }

    public boolean isAtBack() {
        return atBack;
    }
}
