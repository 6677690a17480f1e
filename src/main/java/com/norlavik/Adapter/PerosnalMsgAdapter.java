package com.norlavik.Adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the user's personal messages; they have no title, so each row shows message and date.
 */
public class PerosnalMsgAdapter extends NotificationAdapter {

    public PerosnalMsgAdapter(Context context, ArrayList<HashMap<String, String>> PersonalMsgList) {
        super(context, PersonalMsgList);
    }
}
