package com.rentero.trueda.server.util.widget.ftb;

import android.content.Context;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * <p>
 *     FloatingToolbar 的菜单构建器
 * </p>
 * <p>
 *     Items keep the order in which they are added.
 * </p>
 */
public class FloatingToolbarMenuBuilder {

    private final Menu mMenu;

    // 下一个菜单项的顺序
    private int mOrder = 0;

    public FloatingToolbarMenuBuilder(Context context) {
        mMenu = new MenuBuilder(context);
    }

    /**
     * <p>
     *     添加菜单项
     * </p>
     *
     * @param id      菜单项 id
     * @param iconRes 图标资源
     * @param title   标题
     * @return 构建器本身
     */
    public FloatingToolbarMenuBuilder addItem(int id, int iconRes, String title) {
        mMenu.add(Menu.NONE, id, mOrder++, title).setIcon(iconRes);
        return this;
    }

    /**
     * 生成菜单
     *
     * @return Menu
     */
    public Menu build() {
        return mMenu;
    }
}
