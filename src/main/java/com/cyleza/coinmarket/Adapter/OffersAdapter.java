/*
 * Binds a list of Offers into RecyclerView rows inflated from item_offers_list. Each row shows the
 * title, URL text, amount, subtitle and an image loaded with Glide. The constructor keeps the
 * caller's list without copying it, so getItemCount and every bind read that same list, and the
 * caller must notify the adapter after changing it. Tapping a row opens OfferDetailsActivity, with
 * each field of that offer passed as an Intent extra for the detail screen to read.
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

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.MyViewHolder> {

    private List<Offers> offersList;
    /**
     * Caller-supplied context, used both to load images with Glide and to start the details
     * activity on a tap.
     */
    Context context;


    /**
     * Holds one row's views, looked up once per inflated row so that rebinding a reused row needs
     * no further findViewById calls; the url field holds the view with id view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle, amount, url;
        ImageView image;
        LinearLayout linear, singleItem, addLayout;

        public MyViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            url = view.findViewById(R.id.view);
            subtitle = view.findViewById(R.id.sub_title);
            amount = view.findViewById(R.id.amount);
            linear = view.findViewById(R.id.linear);
            singleItem = view.findViewById(R.id.single_item);
            addLayout = view.findViewById(R.id.addlayout);

        }

    }


    public OffersAdapter(Context context, List<Offers> offersList) {
        this.offersList = offersList;
        this.context = context;
    }

    @Override
    public OffersAdapter.MyViewHolder onCreateViewHolder (ViewGroup parent,int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still applies the layout params from item_offers_list.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offers_list, parent, false);

        return new OffersAdapter.MyViewHolder(itemView);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder (final OffersAdapter.MyViewHolder holder,final int position)
    {

        // Visibility is set again on every bind because holders are reused, so each offer row
        // hides addLayout and shows linear whatever an earlier bind left behind.
        holder.addLayout.setVisibility(View.GONE);
        holder.linear.setVisibility(View.VISIBLE);

        final Offers offers = offersList.get(position);

        holder.title.setText(offers.getTitle());

        holder.url.setText(offers.getUrl());
        // Concatenating with an empty string hands setText a String, and a null amount shows as
        // the literal text null.
        holder.amount.setText(offers.getAmount()+"");

        // Glide shows placeholder_image while the image loads and the same drawable if the load
        // fails, so a row never keeps a reused row's old picture.
        Glide.with(context)
                .load(offers.getImage())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image))
                .into(holder.image);

        holder.subtitle.setText(offers.getSubtitle());


        // The listener captures the offer bound here, so a tap reads that object's fields directly
        // rather than looking the position up again.
        holder.singleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = offers.getTitle();
                String subTitle = offers.getSubtitle();
                String amount = offers.getAmount();

                String link = offers.getUrl();
                String packageName = offers.getPackage_id();
                String iconUrl = offers.getImage();
                String originalAmount = offers.getOriginalAmount();
                String partner = offers.getPartner();
                String uniqId = offers.getUniq_id();
                final String offerid = offers.getOfferid();
                String bgImage = offers.getBg_image();

                String instructionsTitle = offers.getInst_title();
                String first_text = offers.getInst1();
                String second_text = offers.getInst2();
                String third_text = offers.getInst3();
                String fourth_text = offers.getInst4();
                Boolean webview = offers.getInappViewable();


                // The extra keys differ from the getter names: title goes as app_name, subtitle as
                // description, image as icon_url, bg image as bg_image_url and original amount as
                // OriginalAmount, so OfferDetailsActivity must read these exact keys.
                Intent details = new Intent(context, OfferDetailsActivity.class);
                details.putExtra("uniq_id", uniqId);
                details.putExtra("offerid", offerid);
                details.putExtra("app_name", title);
                details.putExtra("package_id", packageName);
                details.putExtra("description", subTitle);
                details.putExtra("icon_url", iconUrl);
                details.putExtra("bg_image_url", bgImage);
                details.putExtra("amount", amount);
                details.putExtra("OriginalAmount", originalAmount);
                details.putExtra("link", link);
                details.putExtra("partner", partner);
                details.putExtra("instructionsTitle", instructionsTitle);
                details.putExtra("first_text", first_text);
                details.putExtra("second_text", second_text);
                details.putExtra("third_text", third_text);
                details.putExtra("fourth_text", fourth_text);
                details.putExtra("webview", webview);

                context.startActivity(details);

            }
        });

    }
    @Override
    public int getItemCount () {
        return offersList.size();
    }
}
