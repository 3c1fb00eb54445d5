/*
 * Shows RewardPointList entries in row_item_group rows, each with a title and type, an image
 * loaded with Picasso, the points with a plus sign and a masked value. Several getters feed things
 * their names don't suggest: getVideo_thumbnail picks which type label is visible, getDate gives
 * the image URL and getTime is the masked text. The list is held by reference and read again on
 * every bind.
 */
package com.cyleza.coinmarket.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.Method;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReferAdapter extends RecyclerView.Adapter<ReferAdapter.ViewHolder> {

    private Context context;
    private Activity activity;
    private Method method;
    private List<RewardPointList> referredUsers;
    public ReferAdapter(Activity activity, List<RewardPointList> referredUsers) {
        this.activity = activity;
        this.referredUsers = referredUsers;

        method = new Method(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_item_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // A value of "0" shows textView_type1 and hides textView_type, and any other value shows
        // textView_type. Both branches set both views, so a reused row never keeps the previous
        // state.
        String type = referredUsers.get(position).getVideo_thumbnail();

        // With an empty title, the activity type is split on " - ". For "Refer - Bonus" the title
        // is "Refer" and the type is "Bonus". Without a separator, index 1 throws and the catch
        // shows the whole activity type as the title. Otherwise the type is the layout's "Reward",
        // also on a reused row.
        holder.textView_type.setText(R.string.type_reward);
        // equals is called on the title, so the data must give an empty string rather than null
        // for a title-less entry.
        if(referredUsers.get(position).getVideo_title().equals("")){

            try{
                String[] parts = referredUsers.get(position).getActivity_type().split(" - ");
                holder.textView_title.setText(parts[0]);
                holder.textView_type.setText(parts[1]);
            } catch (Exception e){
                holder.textView_title.setText(referredUsers.get(position).getActivity_type());
            }


        }
        else{
            holder.textView_title.setText(referredUsers.get(position).getVideo_title());
        }

        // Picasso shows placeholder_image while loading and again on error.
        Picasso.with(activity).load(referredUsers.get(position).getDate()).placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image).into(holder.IMG);

        // Always a plus sign here, whatever the entry, so "+ 20" for 20 points.
        holder.textView_point.setText("+ "+referredUsers.get(position).getPoints());

        if(type.equals("0")){
            holder.textView_type.setVisibility(View.GONE);
            holder.textView_type1.setVisibility(View.VISIBLE);
        }
        else{
            holder.textView_type.setVisibility(View.VISIBLE);
            holder.textView_type1.setVisibility(View.GONE);
        }

        // mask the middle of the value, keeping the first 2 and last 12 characters
        String tail = referredUsers.get(position).getTime().substring(referredUsers.get(position).getTime().length() - 12);
        String head = referredUsers.get(position).getTime().substring(0, 2);
        // For a 16-character value the result is its first 2 characters, then "****", then its
        // last 12. A value shorter than 12 characters throws StringIndexOutOfBoundsException in
        // the tail substring, and a 12- or 13-character value makes the head and tail overlap.
        holder.textView_time.setText(head+"****"+tail);

    }

    @Override
    public int getItemCount() {
        return referredUsers.size();
    }

    /**
     * Uses the same textView_*_reward_point_adapter ids as the reward point row plus image, so
     * row_item_group must define all of them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView_title;
        private TextView textView_time;
        private TextView textView_point;
        private TextView textView_type;
        private TextView textView_type1;
        private TextView textView_type2;
        private ImageView IMG;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textView_title = itemView.findViewById(R.id.textView_title_reward_point_adapter);
            textView_time = itemView.findViewById(R.id.textView_time_reward_point_adapter);
            textView_point = itemView.findViewById(R.id.textView_point_reward_point_adapter);
            textView_type = itemView.findViewById(R.id.textView_type_reward_point_adapter);
            textView_type1 = itemView.findViewById(R.id.textView_type_reward_point_adapter2);
            IMG = itemView.findViewById(R.id.image);


            textView_type2 = itemView.findViewById(R.id.textView_type_reward_point_adapter3);

        }
    }
}
