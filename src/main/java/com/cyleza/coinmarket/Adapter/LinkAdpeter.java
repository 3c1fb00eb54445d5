/*
 * Lists link entries as video_list rows. A tap opens WebViews for that entry and then drops the
 * entry from the list. The click listener hands the entry's fields to WebViews as extras and
 * removes the entry from the list given to the constructor. It then notifies the RecyclerView, so
 * later rows shift up and are rebound.
 */
package com.cyleza.coinmarket.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleza.coinmarket.Activity.WebViews;
import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.Method;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LinkAdpeter extends RecyclerView.Adapter<LinkAdpeter.ViewHolder>
{
    private Activity activity;
    private List<ArticalList> links;
    private Context context;
    private Method method;

    public LinkAdpeter(FragmentActivity activity, List<ArticalList> links)
    {
        this.activity = activity;
        this.links = links;

        method = new Method(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.video_list, parent, false);
        return new LinkAdpeter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {
        // The thumbnail loads with the activity that holds the list.
        Picasso.with(activity)
                .load(links.get(position).getVideo_thumbnail()).placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image)
                .into(holder.IMG);

        // The time text goes in the sub_title view and the points in the amount view.
        holder.textView_time.setText(links.get(position).getTime());
        holder.textView_title.setText(links.get(position).getVideo_title());
        holder.textView_type.setText(""+links.get(position).getPoints());

        // The listener captures the bind-time position, which stays correct only because the
        // removal below rebinds every later row.
        holder.admob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent inter = new Intent(v.getContext(), WebViews.class);
                // The "url" extra comes from the activity-type field and "dur" from the date
                // field.
                inter.putExtra("url",links.get(position).getActivity_type());
                inter.putExtra("dur", links.get(position).getDate());
                inter.putExtra("video_id", links.get(position).getVideo_id());
                inter.putExtra("point", links.get(position).getPoints());
                inter.putExtra("title", links.get(position).getVideo_title());
                v.getContext().startActivity(inter);

                // The caller's list object is changed in place. notifyItemRangeChanged rebinds
                // rows from the removed index onward, so their captured positions match the
                // shorter list. With 4 links and a tap at position 1, old rows 2 and 3 become 1
                // and 2 and get new listeners.
                links.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, links.size());
            }
        });

    }

    @Override
    public int getItemCount() {
        // Row count is the live list size, which shrinks by one on each tap.
        return links.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textView_title, textView_time,textView_type;
        private ImageView IMG;
        private LinearLayout admob;

        public ViewHolder(View itemView) {
            super(itemView);

            textView_title = itemView.findViewById(R.id.title);
            textView_time = itemView.findViewById(R.id.sub_title);
            textView_type = itemView.findViewById(R.id.amount);
            IMG = itemView.findViewById(R.id.image);

            admob = itemView.findViewById(R.id.admob);
        }
    }
}
