/*
 * Base for list adapters that keep their rows in the public items list and refresh the view after
 * each change. Subclasses supply getView; setData and updateData replace the contents only when
 * they differ, while remove and clearData edit them in place.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseDataAdapter<T> extends BaseAdapter {
    public Context mContext;
    public LayoutInflater inflater;

    public ArrayList<T> items;

    public BaseDataAdapter(Context context) {
        items = new ArrayList<>();
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * A null collection is ignored; an equal one skips the copy but still refreshes the view.
     */
    public void setData(Collection<T> data){
        if(data!=null){
            if (!items.equals(data)){
                items.clear();
                items.addAll(data);
            }
            notifyDataSetChanged();
        }
    }

    public final void updateData(Collection<T> data){
        if(data!=null){
            if (!data.equals(items) && items != null) {
                items.clear();
                items.addAll(data);
            }

            // Without a list of its own, the adapter takes over the given one
            if(items==null) {
                // The cast means that the collection passed here must be an ArrayList, or a
                // ClassCastException is thrown.
                items = (ArrayList<T>) data;
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range positions are ignored, so nothing is removed and no refresh happens.
     */
    public void remove(int position){
        if(items!=null && position>=0 && position<items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        if(items!=null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public ArrayList<T> getData() {
        return items;
    }

    @Override
    public int getCount() {
        return items!=null?items.size():0;
    }

    @Override
    public T getItem(int i) {
        // An index at or past the end gives null rather than an exception.
        if(items!=null && i< items.size()) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
