package com.norlavik.Adapter;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists wallet transfers as RechargehistoryAdapter lists recharges, with the wallet's name where a
 * recharge shows its operator.
 */
public class WallethistoryAdapter extends RechargehistoryAdapter {

    public WallethistoryAdapter(Context context, ArrayList<String> dateArraylist, ArrayList<JSONObject> datewiseJsonArray) {
        super(context, dateArraylist, datewiseJsonArray, "mobile_no", "wallet_name");
    }
}
