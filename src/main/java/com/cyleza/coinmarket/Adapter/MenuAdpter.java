/*
 * Shows menu entries as grid tiles, each with an image and a title, and routes a tap by the
 * entry's activity-type string. onBindViewHolder fills the tile and sets a listener that compares
 * the type against fixed keys. "daily" calls checkin on the Home screen held in context, and each
 * of the other seven keys starts its own activity. A type that matches none of them does nothing.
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

import com.cyleza.coinmarket.Activity.AdMantum;
import com.cyleza.coinmarket.Activity.DailyView;
import com.cyleza.coinmarket.Activity.Home;
import com.cyleza.coinmarket.Activity.Invite;
import com.cyleza.coinmarket.Activity.Payment;
import com.cyleza.coinmarket.Activity.PaytmHistory;
import com.cyleza.coinmarket.Activity.Spin;
import com.cyleza.coinmarket.Activity.info;
import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.Method;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MenuAdpter extends RecyclerView.Adapter<MenuAdpter.ViewHolder>
{
    private Activity activity;
    private List<ArticalList> menuItems;
    /**
     * Must be the Home activity whenever an entry has type "daily", because the click casts it to
     * Home; otherwise it is only used for Picasso.
     */
    Context context;
    private Method method;

    public MenuAdpter(FragmentActivity activity, List<ArticalList> menuItems, Context context)
    {
        this.activity = activity;
        this.menuItems = menuItems;
        this.context = context;

        method = new Method(activity);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_offerwall_grid, parent, false);
        return new MenuAdpter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {

        // The image loads with the context passed in, not with the activity.
        Picasso.with(context)
                .load(menuItems.get(position).getVideo_thumbnail()).placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image)
                .into(holder.IMG);

        holder.textView_title.setText(menuItems.get(position).getVideo_title());

        holder.singleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The comparison calls equals on the stored type, so a null type throws
                // NullPointerException on tap, and matching is case-sensitive.
                if (menuItems.get(position).getActivity_type().equals("daily")){
                    // "daily" is handled inside the current screen instead of starting a new one.
                    // If context is not a Home, the cast throws ClassCastException.
                    Home home = (Home) context;
                    home.checkin();
                }else if (menuItems.get(position).getActivity_type().equals("spin")){
                    // Each of the other matched keys starts its activity from the tapped view's
                    // context.
                    Intent intent = new Intent(v.getContext(), Spin.class);
                    v.getContext().startActivity(intent);
                }else if (menuItems.get(position).getActivity_type().equals("visit")){
                    Intent intent = new Intent(v.getContext(), DailyView.class);
                    v.getContext().startActivity(intent);
                }else if (menuItems.get(position).getActivity_type().equals("redeem")) {
                    Intent intent = new Intent(v.getContext(), Payment.class);
                    v.getContext().startActivity(intent);
                }
                else if (menuItems.get(position).getActivity_type().equals("refer")) {
                    Intent intent = new Intent(v.getContext(), Invite.class);
                    v.getContext().startActivity(intent);
                }
                else if (menuItems.get(position).getActivity_type().equals("transactions")) {
                    Intent it = new Intent(v.getContext(), PaytmHistory.class);
                    v.getContext().startActivity(it);
                }
                else if (menuItems.get(position).getActivity_type().equals("how")) {
                    Intent it = new Intent(v.getContext(), info.class);
                    v.getContext().startActivity(it);
                }else if (menuItems.get(position).getActivity_type().equals("admantum")) {
                    Intent it = new Intent(v.getContext(), AdMantum.class);
                    v.getContext().startActivity(it);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // Row count is the size of the list passed in, read on each call.
        return menuItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textView_title;
        private ImageView IMG;
        /**
         * The view that receives clicks for the whole tile.
         */
        LinearLayout singleItem;

        public ViewHolder(View itemView) {
            super(itemView);

            textView_title = itemView.findViewById(R.id.name);
            IMG = itemView.findViewById(R.id.image);
            singleItem = itemView.findViewById(R.id.single_item);

        }
    }

}
