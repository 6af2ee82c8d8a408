/*
 * Binds a list of image URL strings to item_expr cells, reusing a recycled row when one is
 * supplied. Each cell's ImageView is tagged with its URL and handed to the Universal Image Loader
 * singleton with the blurred display options.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public final class ExpressionAdapter extends BaseAdapter {

    private ArrayList<String> mList;
    private Context context ;
    
    public ExpressionAdapter(Context context , ArrayList<String> list ) {
        this.context = context ;
        mList = list ;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0) ;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids cannot tell items apart.
        return  0 ;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        if(null == view ){
            view = View.inflate(context,R.layout.item_expr, null);
        }
         
        ImageView iv_expr = (ImageView) view.findViewById(R.id.iv_expr);
        String imgUrl = mList.get(pos);
        // Tags the view with the URL currently bound to it, so a reused cell's tag always names
        // its latest image.
        iv_expr.setTag(imgUrl);
        ImageLoader.getInstance().displayImage(imgUrl, iv_expr, ImageOptions.getInstance().getBlurredOptions());
        
        return view;
    }
    
}
