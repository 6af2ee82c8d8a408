/*
 * Abstract base for an expandable contact list that leaves the counts, children and views to
 * subclasses, holding for them a search flag and a protected list of results. Toggling search mode
 * refreshes the list at once, while setSearchResults only stores the list, so a caller refreshes
 * or toggles afterwards to show it.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.widget.BaseExpandableListAdapter;

import com.syvitia.android.linkmessenger.model.SearchBean;

import java.util.ArrayList;

/**
 * Expandable contact list that switches between the full list and search results.
 */
public abstract class ContactAdapter extends BaseExpandableListAdapter {
    private boolean searchMode = false;
    protected ArrayList<SearchBean> searchResults = new ArrayList<SearchBean>();

    public boolean isSearchMode() {
        return searchMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        notifyDataSetChanged();
    }

    /**
     * Keeps the results of a search (a null list keeps the previous ones).
     */
    public void setSearchResults(ArrayList<SearchBean> results) {
        if (results != null) {
            searchResults = results;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A group is its own index, and ids are indexes too, which is why hasStableIds reports
        // false.
        return groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
