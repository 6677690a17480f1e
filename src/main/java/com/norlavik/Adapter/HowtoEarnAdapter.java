/*
 * Binds each row's name and starts an ImageLoadTask for its image. The image URL is Constants.Url
 * followed by the row's image path. A tap hands the row's url to the system with ACTION_VIEW. The
 * list is held by reference, so its size is read afresh on each call.
 */
package com.norlavik.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavik.R;
import com.norlavik.utils.Constants;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the how-to-earn videos, each with its name and the image the server names (a path on the
 * server, starting with "/"). Tapping a row opens its url for viewing.
 */
public class HowtoEarnAdapter extends RecyclerView.Adapter<HowtoEarnAdapter.ViewHolder> {
    Context context;
    ArrayList<HashMap<String, String>> arrayList;

    public HowtoEarnAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.howtoearn_list_data, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final HashMap<String, String> row = arrayList.get(i);
        viewHolder.tvName.setText(row.get(Constants.name));
        // Cleared first so a recycled row does not show the previous row's image while the
        // download runs.
        viewHolder.imgVideo.setImageDrawable(null);
        new ImageLoadTask(viewHolder.imgVideo).execute(Constants.Url + row.get(Constants.image));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // row is final and captured per bind, so each listener opens the url of the row it
                // was bound with.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(row.get(Constants.url))));
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView imgVideo;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            imgVideo = itemView.findViewById(R.id.img_video);
        }
    }

    /**
     * Downloads an image; a failed download leaves the view empty.
     */
    static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The view to fill once the download finishes on the main thread.
         */
        ImageView imageView;

        ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // Any failure, whether a bad URL, a network error or an undecodable stream, falls
                // into the catch and yields null.
                InputStream in = new URL(args[0]).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap keeps the view in its cleared state.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
