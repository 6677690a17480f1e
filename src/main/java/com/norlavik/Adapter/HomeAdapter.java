/*
 * Fills an adapter view with one image per row, where each row map names a drawable in the app's
 * resources. getView reuses convertView through a ViewHolder tag, looks the drawable up by name
 * and shows it. Tapping the image opens FullPageActivity with the resource id, position and image
 * name as string extras.
 */
package com.norlavik.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norlavik.Activity.FullPageActivity;
import com.norlavik.R;
import com.norlavik.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> HashMapList = new ArrayList<HashMap<String, String>>();
    private Context mContext;
    private LayoutInflater inflater;
    private Typeface tf;

    public HomeAdapter(Context context, ArrayList<HashMap<String, String>> myList) {

        this.mContext = context;
        this.HashMapList = myList;
        inflater = LayoutInflater.from(context);

    }


    @Override
    public int getCount() {

        return HashMapList.size();
    }

    @Override
    public String getItem(int position) {

        return String.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.home_list_data, parent, false);
            holder.img_gifimage = convertView.findViewById(R.id.img_gifimage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resolve the drawable resource by the image name stored for this row
        final String imagename=HashMapList.get(position).get(Utils.image_name);
        // The name is looked up on every bind, and the id found is captured by the click listener
        // below.
        final int rid=mContext.getResources().getIdentifier(imagename, "drawable",mContext.getPackageName());
        // getIdentifier returns 0 when no drawable has that name. The cell then shows no image and
        // opens nothing.
        if(rid==0){
            holder.img_gifimage.setImageDrawable(null);
            holder.img_gifimage.setOnClickListener(null);
        }else{
            holder.img_gifimage.setImageResource(rid);
            // Each bind sets a new listener, so a recycled view opens the row it now shows rather
            // than the one it held first.
            holder.img_gifimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent=new Intent(mContext.getApplicationContext(), FullPageActivity.class);
                    intent.putExtra("imageid",String.valueOf(rid));
                    intent.putExtra(Utils.id,String.valueOf(position));
                    intent.putExtra(Utils.image_name,imagename);
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }



    public class ViewHolder {
        ProgressBar progress;
        private ImageView img_gifimage;
    }

}
