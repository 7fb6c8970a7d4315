package com.telrobex.app;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The text box's scroll view. GameActivity switches scrolling by touch on while the keyboard shows
 * and off while it is hidden.
 */
public class LockableScrollView extends ScrollView {
  private boolean scrollingEnabled = false;

  public LockableScrollView(Context context) {
    super(context);
  }

  public void setScrollingEnabled(boolean enabled) {
    scrollingEnabled = enabled;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return scrollingEnabled && super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return scrollingEnabled && super.onTouchEvent(ev);
  }
}
