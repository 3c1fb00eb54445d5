/*
 * Renders a points history, turning each RewardPointList into a reward_point_adapter row with a
 * title and type, a signed points amount, a transaction id and a relative time. Several getters
 * carry values their names don't suggest: getDate holds the credit flag, getVideo_thumbnail the
 * type code, getTime the transaction number and getVideo_id the timestamp. Each bind sets every
 * view on every path except the relative time, which stays unchanged when its timestamp fails to
 * parse.
 */
package com.cyleza.coinmarket.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.Method;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RewardPointAdapter extends RecyclerView.Adapter<RewardPointAdapter.ViewHolder> {

    private Context context;
    private Activity activity;
    private Method method;
    private List<RewardPointList> rewardPointLists;

    public RewardPointAdapter(Activity activity, List<RewardPointList> rewardPointLists) {
        this.activity = activity;
        this.rewardPointLists = rewardPointLists;


        method = new Method(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.reward_point_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Only "1" gives a plus sign; with 50 points, code "1" shows "+ 50" and code "0" shows "-
        // 50". A null code throws from equals.
        String code = rewardPointLists.get(position).getDate();
        String type = rewardPointLists.get(position).getVideo_thumbnail();


        // Same split as ReferAdapter: "A - B" gives title "A" and type "B". Without " - ", the
        // catch shows the whole activity type as the title, and the type is the layout's "Reward".
        holder.textView_type.setText(R.string.type_reward);
        if(rewardPointLists.get(position).getVideo_title().equals("")){

            try{
                String[] parts = rewardPointLists.get(position).getActivity_type().split(" - ");
                holder.textView_title.setText(parts[0]);
                holder.textView_type.setText(parts[1]);
            } catch (Exception e){
                holder.textView_title.setText(rewardPointLists.get(position).getActivity_type());
            }


        }
        else{
            holder.textView_title.setText(rewardPointLists.get(position).getVideo_title());
        }

        if(code.equals("1")){
            holder.textView_point.setText("+ "+rewardPointLists.get(position).getPoints());
        }
        else{
            holder.textView_point.setText("- "+rewardPointLists.get(position).getPoints());
        }

        // A three-way label choice: "1" shows textView_type, "0" shows textView_type1 and anything
        // else shows textView_type2. Each branch hides the other two, so a reused row shows
        // exactly one label.
        if(type.equals("1")){
            holder.textView_type.setVisibility(View.VISIBLE);
            holder.textView_type1.setVisibility(View.GONE);
            holder.textView_type2.setVisibility(View.GONE);

        }
        else   if(type.equals("0")){
            holder.textView_type.setVisibility(View.GONE);
            holder.textView_type1.setVisibility(View.VISIBLE);
            holder.textView_type2.setVisibility(View.GONE);

        }
        else{
            holder.textView_type.setVisibility(View.GONE);
            holder.textView_type1.setVisibility(View.GONE);
            holder.textView_type2.setVisibility(View.VISIBLE);

        }

        // A transaction value of 1234 shows as "#ID : TXN1234".
        holder.textView_time.setText("#ID : TXN"+rewardPointLists.get(position).getTime());


        // The timestamp must match this pattern exactly and is parsed as GMT, so the elapsed time
        // comes out the same whatever the device's time zone is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {

            Date startDate = format.parse(rewardPointLists.get(position).getVideo_id());

            long now = System.currentTimeMillis();

            // Compares the parsed instant with the current clock at MINUTE_IN_MILLIS resolution,
            // giving a phrase such as "5 minutes ago". The text is fixed at bind time and does not
            // update until the row is bound again.
            CharSequence ago = DateUtils.getRelativeTimeSpanString(startDate.getTime(), now, DateUtils.MINUTE_IN_MILLIS);
            holder.textView.setText(ago);

        } catch (ParseException e) {

            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return rewardPointLists.size();
    }

    /**
     * Row views for reward_point_adapter; textView holds the relative time, and the three type
     * views are the labels switched by the type code.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView_title;
        private TextView textView_time;
        private TextView textView_point;
        private TextView textView_type;
        private TextView textView_type1;
        private TextView textView_type2;
        private TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textView_title = itemView.findViewById(R.id.textView_title_reward_point_adapter);
            textView_time = itemView.findViewById(R.id.textView_time_reward_point_adapter);
            textView_point = itemView.findViewById(R.id.textView_point_reward_point_adapter);
            textView_type = itemView.findViewById(R.id.textView_type_reward_point_adapter);
            textView_type1 = itemView.findViewById(R.id.textView_type_reward_point_adapter2);
            textView_type2 = itemView.findViewById(R.id.textView_type_reward_point_adapter3);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
