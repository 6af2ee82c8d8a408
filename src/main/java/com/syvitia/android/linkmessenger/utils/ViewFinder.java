package com.syvitia.android.linkmessenger.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 为类似ListView的带有复用的控件推荐使用该工具类。
 * </p>
 * 高强度使用例子：
 * <pre>
 * {@code
 * @Override
 * public View getView(int position, View convertView, ViewGroup parent) {
 *     convertView = inflate(R.layout.item_layout, parent, false);
 *     TextView textView = ViewFinder.findViewCached(convertView, R.id.textView);
 *     return convertView;
 * }
 * }
 * </pre>
 */
public final class ViewFinder {

    /**
     * Caches child lookups in a SparseArray, keyed by view id, that is stored as the convertView's
     * tag. The tag must be unused or already hold such an array, or the cast throws
     * ClassCastException.
     */
    public static <T extends View> T findViewCached(View convertView, int viewId) {
        SparseArray<View> holder = (SparseArray<View>)convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            convertView.setTag(holder);
        }
        View resultView = holder.get(viewId);
        // An id that is not found is stored as null, so it is searched for again on the next call.
        if (resultView == null) {
            resultView = convertView.findViewById(viewId);
            holder.put(viewId, resultView);
        }
        return (T)resultView;
    }
}
