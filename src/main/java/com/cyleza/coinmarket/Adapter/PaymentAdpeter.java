/*
 * Shows ArticalList items as rows of the video_list layout, each with a Picasso thumbnail, a time,
 * a title and a points value, and with the extra textView hidden. Tapping a row's admob layout
 * starts the Paytm activity with that item's fields packed into Intent extras. The list passed to
 * the constructor is kept by reference and supplies both the row count and the data for each bind.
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

import com.cyleza.coinmarket.Activity.Paytm;
import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.Method;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PaymentAdpeter extends RecyclerView.Adapter<PaymentAdpeter.ViewHolder>{
    private Context context;
    private Activity activity;
    private Method method;
    private List<ArticalList> paymentMethods;

    public PaymentAdpeter(FragmentActivity activity, List<ArticalList> paymentMethods) {
        this.activity = activity;
        this.paymentMethods = paymentMethods;
        method = new Method(activity);
    }
    @NonNull
    @Override
    public PaymentAdpeter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored activity rather than parent's context; attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.video_list, parent, false);
        return new PaymentAdpeter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentAdpeter.ViewHolder holder, final int position) {


        // Picasso shows placeholder_image while loading and again on error, so an item with a
        // missing or failing thumbnail still shows an image.
        Picasso.with(activity).load(paymentMethods.get(position).getVideo_thumbnail()).placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image).into(holder.IMG);
        // Hidden on every bind, so a reused row never shows this view.
        holder.textView.setVisibility(View.GONE);

        holder.textView_time.setText(paymentMethods.get(position).getTime());
        holder.textView_title.setText(paymentMethods.get(position).getVideo_title());
        holder.textView_type.setText(paymentMethods.get(position).getPoints()+"");


        // The listener uses the position captured at bind time, so if the list changes order or
        // size without the adapter being notified, a tap reads another index or goes past the end.
        holder.admob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extra keys don't match the getters: time goes as sub, activity type as method,
                // user id as hint and thumbnail as img, and Paytm has to read these keys.
                Intent intent = new Intent(view.getContext(), Paytm.class);
                intent.putExtra("id",paymentMethods.get(position).getVideo_id());
                intent.putExtra("sub",paymentMethods.get(position).getTime());
                intent.putExtra("img",paymentMethods.get(position).getVideo_thumbnail());
                intent.putExtra("point",paymentMethods.get(position).getPoints());
                intent.putExtra("method",paymentMethods.get(position).getActivity_type());
                intent.putExtra("hint",paymentMethods.get(position).getUser_id());
                intent.putExtra("title",paymentMethods.get(position).getVideo_title());

                view.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }

    /**
     * Row views for video_list; admob is the tap target, and textView is always hidden by
     * onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView_title;
        private TextView textView_time;
        private TextView textView_type;
        private ImageView IMG;
        private TextView textView;
        private LinearLayout admob;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textView);
            textView_title = itemView.findViewById(R.id.title);
            textView_time = itemView.findViewById(R.id.sub_title);
            textView_type = itemView.findViewById(R.id.amount);
            IMG = itemView.findViewById(R.id.image);
            admob = itemView.findViewById(R.id.admob);

        }
    }
}
