/*
 * Lists CPAoffer entries in item_offers_list rows, showing each amount converted to points, and
 * opens OfferDetailsActivity when a row is tapped. onBindViewHolder parses the amount, multiplies
 * it by 1200, truncates the result and displays it. On tap, the same converted number goes into
 * the "amount" extra, and the other fields are passed unchanged. The list is kept by reference,
 * and the row count follows its size.
 */
package com.cyleza.coinmarket.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyleza.coinmarket.Activity.OfferDetailsActivity;
import com.cyleza.coinmarket.R;

import java.util.List;

public class CpaAdapter extends RecyclerView.Adapter<CpaAdapter.MyViewHolder> {

    private List<CPAoffer> offersList;
    /**
     * Used for Glide image loading and to start OfferDetailsActivity on click.
     */
    Context context;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, url, subtitle, amount;
        LinearLayout linearLayout;
        LinearLayout singleItem,addLayout;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            url = view.findViewById(R.id.view);
            subtitle = view.findViewById(R.id.sub_title);
            amount = view.findViewById(R.id.amount);
            linearLayout = view.findViewById(R.id.linear);
            singleItem = view.findViewById(R.id.single_item);
            addLayout = view.findViewById(R.id.addlayout);

        }
    }

    public CpaAdapter(Context context, List<CPAoffer> offersList) {
        this.offersList = offersList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_offers_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(CpaAdapter.MyViewHolder holder, int position) {

        // Holders are recycled, so each bind hides the add area and shows the offer content again.
        holder.addLayout.setVisibility(View.GONE);
        holder.linearLayout.setVisibility(View.VISIBLE);

        // The amount string must parse as a double: a non-numeric amount throws
        // NumberFormatException and a null one throws NullPointerException, failing the bind.
        final CPAoffer offers = offersList.get(position);

        // Offer amount is shown in points (amount * 1200)
        String points = Integer.toString((int) (Double.parseDouble(offers.getAmount()) * 1200.0));

        holder.title.setText(offers.getTitle());
        holder.url.setText(offers.getUrl());

        // Shows the converted points. An amount of "0.25" gives 300. "0.0015" gives 1.8, which the
        // int cast truncates to 1. Amounts above about 1789569.7 saturate at Integer.MAX_VALUE.
        holder.amount.setText(""+points);

        // The placeholder shows while loading, and the same drawable stays on error.
        Glide.with(context)
                .load(offers.getImage())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder_image)
                        .error(R.drawable.placeholder_image))
                .into(holder.image);
        holder.subtitle.setText(offers.getSubtitle());

        // The listener captures the offer bound here, so a tap opens the offer this row showed at
        // bind time.
        holder.singleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String app_name = offers.getTitle();
                final String descriptions = offers.getSubtitle();
                final String link = offers.getUrl();
                final String package_id = offers.getPackage_id();
                final String icon_url = offers.getImage();
                final String OriginalAmount = offers.getOriginalAmount();
                final String partner = offers.getPartner();
                final String uniq_id = offers.getUniq_id();
                final String offerid = offers.getOfferid();
                final String bg_image = offers.getBg_image();
                final String inst_title = offers.getInst_title();
                final String inst1 = offers.getInst1();
                final String inst2 = offers.getInst2();
                final String inst3 = offers.getInst3();
                final String inst4 = offers.getInst4();
                // Recomputed from the same offer, so the detail screen receives under "amount" the
                // points value the row shows. "OriginalAmount" carries the offer's own
                // original-amount field unconverted.
                String points = Integer.toString((int) (Double.parseDouble(offers.getAmount()) * 1200.0));
                final Boolean Webview = offers.getInappViewable();

                Intent intent = new Intent(context, OfferDetailsActivity.class);
                intent.putExtra("uniq_id", uniq_id);
                intent.putExtra("offerid", offerid);
                intent.putExtra("app_name", app_name);
                intent.putExtra("package_id", package_id);
                intent.putExtra("description", descriptions);
                intent.putExtra("icon_url", icon_url);
                intent.putExtra("bg_image_url", bg_image);
                intent.putExtra("amount", points);
                intent.putExtra("OriginalAmount", OriginalAmount);
                intent.putExtra("link", link);
                intent.putExtra("partner", partner);
                intent.putExtra("instructionsTitle", inst_title);
                intent.putExtra("first_text", inst1);
                intent.putExtra("second_text", inst2);
                intent.putExtra("third_text", inst3);
                intent.putExtra("fourth_text", inst4);
                intent.putExtra("webview", Webview);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
            // Row count is the list's current size; the list is held by reference, not copied.
            return offersList.size();
        }
    }
