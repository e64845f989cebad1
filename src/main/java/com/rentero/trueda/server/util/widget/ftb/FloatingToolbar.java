/*
 * Makes a horizontal row of buttons, one per visible menu item, that stands in for a floating
 * action button. attachFab makes a click on that button call show, which reveals the row and makes
 * the button invisible; hide reverses both. Item clicks and long clicks go to the listener set by
 * setClickListener, which is looked up at the moment of each click.
 */
package com.rentero.trueda.server.util.widget.ftb;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * <p>
 *     浮动工具栏：点击 fab 后显示一排菜单按钮
 * </p>
 * <p>
 *     Hidden (GONE) until opened by a click on the attached fab. A click on an item does not
 *     close it; call {@link #hide()} for that.
 * </p>
 */
public class FloatingToolbar extends LinearLayout {

    private static final String TAG = "floating toolbar";

    private View mFab;
    private ItemClickListener mClickListener;

    public FloatingToolbar(Context context) {
        this(context, null);
    }

    public FloatingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setVisibility(GONE);
    }

    /**
     * <p>
     *     设置菜单：每个可见菜单项一个按钮
     * </p>
     *
     * @param menu 菜单
     */
    public void setMenu(Menu menu) {
        // Clearing first means a second setMenu replaces the buttons instead of adding to them.
        removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Skipped items get no button, so a child's index need not equal its item's index in
            // the menu.
            if (!item.isVisible()) {
                continue;
            }
            Button button = new Button(getContext());
            // The icon is drawn above the title.
            button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            button.setText(item.getTitle());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "item clicked : " + item.getTitle());
                    // The listener is read at click time, so one set after setMenu still receives
                    // clicks. With no listener set, the click is only logged.
                    if (mClickListener != null) {
                        mClickListener.onItemClick(item);
                    }
                }
            });
            button.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onItemLongClick(item);
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
            // 按钮平均分配宽度
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * <p>
     *     关联 fab：点击 fab 打开工具栏
     * </p>
     *
     * @param fab 浮动按钮
     */
    public void attachFab(View fab) {
        mFab = fab;
        // Replaces any click listener the fab already had.
        mFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    public void setClickListener(ItemClickListener listener) {
        mClickListener = listener;
    }

    /**
     * 显示工具栏，隐藏 fab
     */
    public void show() {
        Log.d(TAG, "show toolbar...");
        setVisibility(VISIBLE);
        if (mFab != null) {
            // INVISIBLE keeps the fab's layout space, while the toolbar itself uses GONE when
            // hidden and takes no space.
            mFab.setVisibility(INVISIBLE);
        }
    }

    /**
     * 隐藏工具栏，显示 fab
     */
    public void hide() {
        Log.d(TAG, "hide toolbar...");
        setVisibility(GONE);
        if (mFab != null) {
            mFab.setVisibility(VISIBLE);
        }
    }

    /**
     * @return 工具栏是否打开
     */
    public boolean isShowing() {
        // Checks only this view's own visibility, not whether its parents are shown.
        return getVisibility() == VISIBLE;
    }

    /**
     * <p>
     *     菜单项点击回调
     * </p>
     */
    public interface ItemClickListener {
        void onItemClick(MenuItem item);

        void onItemLongClick(MenuItem item);
    }
}
