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

import java.util.ArrayList;

/**
 * Operators, each with its logo and name. Tapping one selects it: its name goes to the static
 * operatorName, which the recharge screen checks and sends, and its logo is ringed.
 */
public class operatorAdapter extends RecyclerView.Adapter<operatorAdapter.ViewHolder> {
    /**
     * Position of the selected operator, -1 while none is.
     */
    int row_index = -1;
    /**
     * The selected operator's name; a new list starts with none selected.
     */
    public static String operatorName;
    ArrayList<String> alName;
    ArrayList<Integer> alImage;

    public operatorAdapter(Context context, ArrayList<String> alName, ArrayList<Integer> alImage) {
        this.alName = alName;
        this.alImage = alImage;
        operatorName = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.operator_list_data, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        viewHolder.tvOperator.setText(alName.get(i));
        viewHolder.imgOperator.setImageResource(alImage.get(i));
        viewHolder.imgOperator.setBackgroundResource(row_index == i ? R.drawable.circle_shape : 0);
        viewHolder.llOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                row_index = viewHolder.getAdapterPosition();
                operatorName = alName.get(row_index);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return alName.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llOperator;
        ImageView imgOperator;
        TextView tvOperator;

        public ViewHolder(View itemView) {
            super(itemView);
            llOperator = itemView.findViewById(R.id.llOperator);
            imgOperator = itemView.findViewById(R.id.img_operator);
            tvOperator = itemView.findViewById(R.id.tv_operator);
        }
    }
}
