/*
 * Shows a list of articles in a RecyclerView with an extra loading row at the end, and opens
 * TaskActivity with an article's fields when a row is tapped. getItemCount and getItemViewType
 * together place the loading row at index articles.size(). onCreateViewHolder inflates the layout
 * for each type, and onBindViewHolder fills only the article rows. Each loading holder writes its
 * progress bar into one static field, which hideHeader later hides. The list is held by reference,
 * so the adapter must be notified after the caller changes it.
 */
package com.cyleza.coinmarket.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyleza.coinmarket.Activity.TaskActivity;
import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.Method;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

public class ArticalAdpeter extends RecyclerView.Adapter
{
    private Context context;
    private Activity activity;
    private List<ArticalList> articles;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder; the two values must stay distinct.
     */
    private final int VIEW_TYPE_LOADING = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private Method method;
    private String type;


    public ArticalAdpeter(Activity activity, List<ArticalList> articles, String type) {
        this.activity = activity;
        method= new Method(activity);
        this.articles = articles;
        this.type = type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup viewGroup, int viewType)
    {
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.rv_item, viewGroup, false);
            return new ViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_loading_item, viewGroup, false);
            return new ProgressViewHolder(itemView);
        }
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i)
    {
        // Loading rows have nothing to bind, so only article holders are filled here.
        if (viewHolder.getItemViewType() == VIEW_TYPE_ITEM) {
            final ViewHolder hold = (ViewHolder) viewHolder;
                hold.textView_title.setText(articles.get(i).getVideo_title());
                hold.textView_point.setText(articles.get(i).getPoints());

                Picasso.with(activity)
                        .load(articles.get(i).getVideo_thumbnail()).placeholder(R.drawable.placeholder_image)
                        .error(R.drawable.placeholder_image)
                        .into(hold.Img);

                // The activity-type text may hold HTML. Jsoup.clean with Whitelist.none drops
                // every tag and keeps the text, so "<b>Daily</b> task" shows as "Daily task".
                // prettyPrint(false) stops Jsoup adding line breaks.
                String html = articles.get(i).getActivity_type();
                String clean = Jsoup.clean(html, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
                hold.textView_time.setText(clean);

                // The video-id text is read in the pattern yyyy-MM-dd HH:mm:ss as GMT, then shown
                // relative to now with minute resolution, such as "5 minutes ago".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                try {
                    long time = sdf.parse(articles.get(i).getVideo_id()).getTime();
                    long now = System.currentTimeMillis();
                    CharSequence ago =
                            DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS);
                    hold.textView.setText(ago);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
                    }

    /**
     * The items and, after them, the loading row; an empty list has neither.
     */
    @Override
    public int getItemCount() {
        return articles.isEmpty() ? 0 : articles.size() + 1;
    }

    /**
     * Holder for article rows. The click listener looks up the article by the holder's layout
     * position at tap time, not the position it was bound at, so it follows items that have
     * shifted.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView Img;
        private TextView textView_title, textView_time,textView_point,textView;

        public ViewHolder(View itemView){
            super(itemView);

            Img = itemView.findViewById(R.id.iv);
            textView_title = itemView.findViewById(R.id.name);
            textView_time = itemView.findViewById(R.id.country);
            textView_point = itemView.findViewById(R.id.city);
            textView = itemView.findViewById(R.id.time);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    Intent intent = new Intent(v.getContext(), TaskActivity.class);
                    // Both "id" and "name" carry the points value. "des" gets the raw
                    // activity-type text, not the cleaned copy shown in the row.
                    intent.putExtra("id", articles.get(position).getPoints());
                    intent.putExtra("title", articles.get(position).getVideo_title());
                    intent.putExtra("img", articles.get(position).getVideo_thumbnail());
                    intent.putExtra("des", articles.get(position).getActivity_type());
                    intent.putExtra("time", articles.get(position).getTime());
                    intent.putExtra("name", articles.get(position).getPoints());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }


    @Override
    public int getItemViewType(int pos) {
        // Index articles.size() is the extra row added by getItemCount. With 5 articles the count
        // is 6: indexes 0 to 4 are items and 5 is loading. Position 0 is always an item, because
        // an empty list reports no rows at all.
        if (pos != 0) {
            if (articles.size() == pos) {
                return VIEW_TYPE_LOADING;
            }
            return VIEW_TYPE_ITEM;
        }
        return VIEW_TYPE_ITEM;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so it is shared by every loading holder and refers to the bar of the one created
         * last.
         */
        public static ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Does nothing if no loading holder has been created yet.
     */
    public void hideHeader(){
        // Only the bar of the most recently created loading holder is hidden; a bar in any other
        // loading holder keeps its visibility.
        if (ProgressViewHolder.progressBar != null)
            ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

}
