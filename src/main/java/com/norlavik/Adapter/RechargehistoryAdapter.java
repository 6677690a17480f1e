/*
 * Binds one row for each JSON record. The field names of the mobile number and operator are chosen
 * at construction and default to "mobile" and "operator", while amount, status and date use fixed
 * keys. The row count and contents come only from datewiseJsonArray.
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

import org.json.JSONObject;

/**
 * Lists recharges, each row showing the record's mobile, operator, amount, status and date. The
 * dates only name the days; each record carries its own date.
 */
public class RechargehistoryAdapter extends RecyclerView.Adapter<RechargehistoryAdapter.ViewHolder> {
    Context context;
    ArrayList<String> dateArraylist;
    ArrayList<JSONObject> datewiseJsonArray;
    /**
     * Keys of the record's mobile number and of its operator (or wallet).
     */
    private String mobileKey, operatorKey;

    public RechargehistoryAdapter(Context context, ArrayList<String> dateArraylist, ArrayList<JSONObject> datewiseJsonArray) {
        // The public constructor fixes the recharge keys; the package-level one lets a subclass,
        // such as the wallet list with "mobile_no" and "wallet_name", read other fields.
        this(context, dateArraylist, datewiseJsonArray, "mobile", "operator");
    }

    RechargehistoryAdapter(Context context, ArrayList<String> dateArraylist, ArrayList<JSONObject> datewiseJsonArray,
                           String mobileKey, String operatorKey) {
        this.context = context;
        this.dateArraylist = dateArraylist;
        this.datewiseJsonArray = datewiseJsonArray;
        this.mobileKey = mobileKey;
        this.operatorKey = operatorKey;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_list_data, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        JSONObject record = datewiseJsonArray.get(i);
        // optString gives "" for a missing key, so an incomplete record shows blanks instead of
        // throwing.
        viewHolder.tvMobile.setText(record.optString(mobileKey));
        viewHolder.tvOperator.setText(record.optString(operatorKey));
        // The amount is prefixed with the R.string.Rs text and a space, so amount "50" shows as
        // that text, a space, then "50".
        viewHolder.tvAmount.setText(context.getString(R.string.Rs) + " " + record.optString("amount"));
        viewHolder.tvStatus.setText(record.optString(Constants.status));
        viewHolder.tvDate.setText(record.optString(Constants.date));
    }

    @Override
    public int getItemCount() {
        // The count follows datewiseJsonArray alone; the date list plays no part in it.
        return datewiseJsonArray.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMobile, tvOperator, tvAmount, tvStatus, tvDate;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMobile = itemView.findViewById(R.id.tv_mobile);
            tvOperator = itemView.findViewById(R.id.tv_operator);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }
}
