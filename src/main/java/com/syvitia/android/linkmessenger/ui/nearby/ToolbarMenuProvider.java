/*
 * Contract for supplying a toolbar menu's icon resource and enabled flag, and for showing the menu
 * anchored to a given view.
 */
package com.syvitia.android.linkmessenger.ui.nearby;

import android.view.View;

/**
 * 工具栏菜单.
 */
public interface ToolbarMenuProvider {

    /** 菜单图标 */
    int getMenuIconRes();

    /** 菜单是否可见 */
    boolean isMenuEnabled();

    /** 显示菜单 */
    void showMenu(View anchor);

    /**
     * Callback with no arguments that signals that data has changed.
     */
    interface DataChangeListener {

        /** 数据发生了变化 */
        void onDataChanged();

    }

}
