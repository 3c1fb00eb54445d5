/*
 * Lists transfer history from two parallel string lists, one of amounts and one of dates, with one
 * row per index showing the converted amount and its date. The amounts list alone sets the row
 * count, so the dates list needs at least as many entries.
 */
package com.cyleza.coinmarket.Adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleza.coinmarket.R;

import java.util.List;

public class PaytmHistoryAdapter extends RecyclerView.Adapter<PaytmHistoryAdapter.MyViewHolder> {

    private List<String> values,valuesDate;
    private AppCompatActivity activity;


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtAmount, txtDate;
        public View layout;

        public MyViewHolder(View v) {
            super(v);
            txtAmount = v.findViewById(R.id.tv_name);
            txtDate = v.findViewById(R.id.tv_date);
            v.setClickable(false);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

    }

    public PaytmHistoryAdapter(List<String> myDataset, List<String> ItemDate) {
        values = myDataset;
        valuesDate = ItemDate;
    }

    @Override
    public PaytmHistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_paytmhistory, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PaytmHistoryAdapter.MyViewHolder holder, int position) {
        // The amount must be a plain integer string: "1550" becomes 15.5 and shows as "Amount : ₹
        // 15.5", and "1500" shows as 15.0. Text that is not an integer throws
        // NumberFormatException during the bind.
        final String amount = values.get(position);
        // stored amount is in paise
        double paid= (Integer.parseInt(amount)) / (double) 100;
        holder.txtAmount.setText("Amount : ₹ "+paid);
        // Throws IndexOutOfBoundsException when the dates list is shorter than the amounts list.
        holder.txtDate.setText("Transfered on : "+valuesDate.get(position));

    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public Context getActivity() {
       return null;
    }
}
