/*
 * Shows a swipeable series of guide pages in a ViewFlipper. Touches go to a GestureDetector, and
 * horizontal flings move forward or back with 200 ms slide animations. A forward fling on the last
 * page calls the callback's end() instead of advancing.
 */
package com.selsario.cloudnote.view;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.view.base.BaseView;

/**
 * 向导
 * 
 */
public class GuideView extends BaseView implements GestureDetector.OnGestureListener
{
  /** 最小滑动距离 */
  private final int    FLING_MIN_DISTANCE = 100;
  /** 最小滑动速度 */
  private final int    FLING_MIN_VELOCITY = 100;

  /** 向导页面 */
  private ViewFlipper  flipper;
  /** 手势 */
  private GestureDetector gestureDetector;
  /** 动画 */
  private Animation    inAnimForward;
  private Animation    outAnimForward;
  private Animation    inAnimBackward;
  private Animation    outAnimBackward;

  /** 回调方法 */
  private GuideCallback callback;

  /**
   * 向导显示View
   * 
   * @param context
   * @param callback 回调方法
   */
  public GuideView(ActivityController context, GuideCallback callback)
  {
    // 保存变量
    super(context);
    this.context = context;
    this.callback = callback;

    // 显示
    addView(LayoutInflater.from(context).inflate(R.layout.guide, null),
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT));

    // 手势
    gestureDetector = new GestureDetector(this);

    // 初始化
    initialize();
  }

  /**
   * 初始化
   */
  private void initialize()
  {
    // 向导页面
    flipper = (ViewFlipper) findViewById(R.id.vf_guide);

    // 动画
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    // Offsets are one screen width in pixels. Forward, the new page enters from the right edge
    // while the old one leaves to the left; backward swaps both directions.
    inAnimForward = new TranslateAnimation(screenWidth, 0, 0, 0);
    outAnimForward = new TranslateAnimation(0, -screenWidth, 0, 0);
    inAnimBackward = new TranslateAnimation(-screenWidth, 0, 0, 0);
    outAnimBackward = new TranslateAnimation(0, screenWidth, 0, 0);

    inAnimForward.setDuration(200);
    inAnimForward.setInterpolator(new AccelerateInterpolator());
    outAnimForward.setDuration(200);
    outAnimForward.setInterpolator(new AccelerateInterpolator());
    inAnimBackward.setDuration(200);
    inAnimBackward.setInterpolator(new AccelerateInterpolator());
    outAnimBackward.setDuration(200);
    outAnimBackward.setInterpolator(new AccelerateInterpolator());
  }

  public boolean onDown(MotionEvent e)
  {
    // Returning true for the down event makes onTouchEvent report the gesture as handled, so the
    // later move and up events reach the detector and a fling can be recognised.
    return true;
  }

  public void onShowPress(MotionEvent e)
  {
  }

  public boolean onSingleTapUp(MotionEvent e)
  {
    return false;
  }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY)
  {
    return false;
  }

  public void onLongPress(MotionEvent e)
  {
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
      float velocityY)
  {
    // If either event is null, the fling is ignored.
    if (e1 == null || e2 == null)
    {
      return false;
    }
    // Only mostly horizontal flings count. A mostly vertical one falls through and returns false.
    if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY()))
    {
      // 左右滑动
      if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
          && Math.abs(velocityX) > FLING_MIN_VELOCITY)
      {
        // 向左滑动
        if (flipper.indexOfChild(flipper.getCurrentView()) < flipper
            .getChildCount() - 1)
        {
          flipper.setInAnimation(inAnimForward);
          flipper.setOutAnimation(outAnimForward);
          flipper.showNext();
        }
        else
        {
          // On the last page the guide ends rather than wrapping to the first page.
          callback.end();
        }
      }
      else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
          && Math.abs(velocityX) > FLING_MIN_VELOCITY)
      {
        // 向右滑动
        if (flipper.indexOfChild(flipper.getCurrentView()) > 0)
        {
          flipper.setInAnimation(inAnimBackward);
          flipper.setOutAnimation(outAnimBackward);
          flipper.showPrevious();
        }
      }
    }

    // The result is false whatever the fling did.
    return false;
  }

  /**
   * 触屏事件
   * 
   * @param event
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Every touch on this view is passed to the detector.
    return gestureDetector.onTouchEvent(event);
  }

  /**
   * 回调接口
   * 
   */
  public interface GuideCallback
  {
    /**
     * Called whenever the user flings forward on the last page.
     */
    public void end();
  }
}
