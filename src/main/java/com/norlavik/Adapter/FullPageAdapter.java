/*
 * Backs a pager with one ImageView for each row, created when the pager asks for that position and
 * removed when it is destroyed. The image is the drawable resource whose name is stored under
 * Utils.image_name.
 */
package com.norlavik.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlavik.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page for each row, showing the drawable named by the row's image_name full size.
 */
public class FullPageAdapter extends PagerAdapter {

    private ArrayList<HashMap<String, String>> HashMapList;
    private Context mContext;

    public FullPageAdapter(Context context, ArrayList<HashMap<String, String>> myList) {
        this.mContext = context;
        this.HashMapList = myList;
    }

    @Override
    public int getCount() {
        return HashMapList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its ImageView, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String imagename = HashMapList.get(position).get(Utils.image_name);
        // getIdentifier gives 0 for a name with no such drawable, which leaves the page without an
        // image.
        imageView.setImageResource(mContext.getResources().getIdentifier(imagename, "drawable", mContext.getPackageName()));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
