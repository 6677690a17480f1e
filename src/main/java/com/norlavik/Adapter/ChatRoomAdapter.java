/*
 * Shows chat messages in a RecyclerView, each held as a map with a user type, message text and
 * date. Every row inflates one layout that holds both an admin block and a user block, and binding
 * shows one of them and hides the other according to user_type. The list lives in a static field,
 * so every instance shares it and the latest constructor call replaces it.
 */
package com.norlavik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavik.R;
import com.norlavik.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ViewHolder> {
    int row_index = 0;
    /**
     * Static and public, so the current messages can be reached through the class itself;
     * getItemCount reads its size directly.
     */
    public static ArrayList<HashMap<String, String>> ChatList;
    Context context;
    public static String operatorName;
    ArrayList<Integer> alImage;

    public ChatRoomAdapter(Context context, ArrayList<HashMap<String, String>> ChatList) {
        this.context = context;
        this.ChatList = ChatList;
        this.alImage = alImage;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chatroom_list_data, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // user_type "1" is an admin message, anything else is the user's own
        if (ChatList.get(i).get(Constants.user_type).equals("1")) {
            // Both blocks get their visibility set on every bind because rows are recycled;
            // otherwise a view last used for the other kind of message would keep that block
            // visible.
            viewHolder.llUser.setVisibility(View.GONE);
            viewHolder.llAdmin.setVisibility(View.VISIBLE);
            viewHolder.tvAdminMsg.setText(ChatList.get(i).get(Constants.msg));
            viewHolder.tvDateTime.setText(ChatList.get(i).get(Constants.date));

        } else {
            viewHolder.llUser.setVisibility(View.VISIBLE);
            viewHolder.llAdmin.setVisibility(View.GONE);
            viewHolder.tvUserMessage.setText(ChatList.get(i).get(Constants.msg));
            viewHolder.tvUserDatetime.setText(ChatList.get(i).get(Constants.date));
        }
    }

    @Override
    public int getItemCount() {
        return ChatList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDateTime, tvAdminMsg, tvUserDatetime, tvUserMessage;
        private LinearLayout llAdmin, llUser;
        ImageView ivAdmin, ivUser;

        /**
         * Looks the row's views up once per inflated row so binding needs no findViewById calls.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tvAdminMsg = itemView.findViewById(R.id.tvAdminMsg);
            tvUserDatetime = itemView.findViewById(R.id.tvUserDatetime);
            tvUserMessage = itemView.findViewById(R.id.tvUserMessage);
            llAdmin = itemView.findViewById(R.id.llAdmin);
            llUser = itemView.findViewById(R.id.llUser);
        }
    }
}
