/*
 * Makes a button that can be dragged by touch and still clicked. On press it records the finger's
 * screen position and the button's own position. Once the finger's offset passes the touch slop,
 * each move sets the button to its start position plus that offset, clamped to the parent's area.
 * Release fires a click only if no drag began.
 */
package com.rentero.trueda.server.util.widget.dfab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatButton;

/**
 * <p>
 *     可拖动的浮动按钮
 * </p>
 * <p>
 *     A move past the touch slop drags the button inside its parent's bounds; a touch that did
 *     not drag is a click.
 * </p>
 */
public class DragFloatActionButton extends AppCompatButton {

    private static final String TAG = "drag fab";

    /**
     * Set by init from every constructor to the platform's slop in pixels for this display
     * density.
     */
    private int mTouchSlop;
    // 按下时的屏幕坐标
    private float mDownRawX;
    private float mDownRawY;
    // 按下时按钮的位置
    private float mDownX;
    private float mDownY;
    private boolean mDragging = false;

    public DragFloatActionButton(Context context) {
        super(context);
        init(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates are used because event.getX is relative to the button, which
                // moves during a drag and would skew the offset.
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = getX();
                mDownY = getY();
                mDragging = false;
                setPressed(true);
                // Consuming the down event is what makes the view receive the following move and
                // up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // With a slop of 8, an offset of (5, -9) starts a drag because 9 > 8. Once set,
                // the flag stays on until up or cancel, even if the finger comes back.
                if (!mDragging && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    mDragging = true;
                    setPressed(false);
                }
                if (mDragging) {
                    moveTo(mDownX + dx, mDownY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (!mDragging) {
                    // A press that turned into a drag never reaches the click listener.
                    performClick();
                } else {
                    Log.d(TAG, "drag end at x : " + getX() + " ; y : " + getY());
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * <p>
     *     移动到指定位置，不超出父布局
     * </p>
     */
    private void moveTo(float x, float y) {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            View p = (View) parent;
            // With a parent 1000 wide and a button 200 wide, x is kept in 0..800, so -30 becomes 0
            // and 900 becomes 800. A parent narrower than the button leaves x at 0.
            x = Math.max(0, Math.min(x, p.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, p.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }
}
