/*
 * Binds each notification row's title, message and date from the map under the Constants keys. The
 * title view is hidden when the row has no title, which lets personal messages reuse this adapter.
 * Rows are read by position from the list held by reference, so the count follows that list's
 * current size.
 */
package com.norlavik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlavik.R;
import com.norlavik.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists notifications, each row showing its title, message and date. A row without a title shows
 * message and date only.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    Context context;
    ArrayList<HashMap<String, String>> NotificationList;

    public NotificationAdapter(Context context, ArrayList<HashMap<String, String>> NotificationList) {
        this.context = context;
        this.NotificationList = NotificationList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_list_data, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // A key missing from the map gives null here.
        String title = NotificationList.get(i).get(Constants.title);
        viewHolder.tvTitle.setText(title);
        // GONE rather than INVISIBLE, so an absent title takes no space. Only null hides it: an
        // empty title stays visible. Visibility is set on every bind because recycled rows keep
        // the previous state.
        viewHolder.tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        viewHolder.tvMessage.setText(NotificationList.get(i).get(Constants.message));
        // A missing message or date sets null, which shows as empty text.
        viewHolder.tvDate.setText(NotificationList.get(i).get(Constants.date));
    }

    @Override
    public int getItemCount() {
        return NotificationList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvMessage, tvDate;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvMessage = itemView.findViewById(R.id.tv_message);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }
}
