/*
 * Contract for a screen that supplies its more-button icon, whether that button is enabled, the
 * popup it opens, and a callback for data changes.
 */
package com.syvitia.android.linkmessenger.ui.nearby;

import android.view.View;

/**
 * 附近人/Hello的上层Menu
 */
public interface MenuProvider {

    int getMoreIconRes();

    boolean isMoreEnabled();

    void showMoreMenu(View v);

    interface DataListener {

        void onDataSetChanged();
    }
}
