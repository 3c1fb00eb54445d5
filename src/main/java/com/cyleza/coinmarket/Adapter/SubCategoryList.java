/*
 * Stores the twelve values of one slider item by position, with no parsing or checks. Only four of
 * them have getters: the title, the video URL and the two thumbnails. Every value, counts
 * included, is kept as a string.
 */
package com.cyleza.coinmarket.Adapter;

/**
 * One featured item of the home slider.
 */
public class SubCategoryList {

    private String cat_name;
    private String id;
    private String cat_id;
    private String video_title;
    private String video_url;
    private String video_layout;
    private String video_thumbnail_b;
    private String video_thumbnail_s;
    private String totel_viewer;
    private String total_likes;
    private String category_name;
    private String already_like;

    /**
     * Twelve string parameters bound by position; a swapped pair compiles silently, so callers
     * must follow this order exactly.
     */
    public SubCategoryList(String cat_name, String id, String cat_id, String video_title, String video_url, String video_layout, String video_thumbnail_b, String video_thumbnail_s, String totel_viewer, String total_likes, String category_name, String already_like) {
        this.cat_name = cat_name;
        this.id = id;
        this.cat_id = cat_id;
        this.video_title = video_title;
        this.video_url = video_url;
        this.video_layout = video_layout;
        this.video_thumbnail_b = video_thumbnail_b;
        this.video_thumbnail_s = video_thumbnail_s;
        this.totel_viewer = totel_viewer;
        this.total_likes = total_likes;
        this.category_name = category_name;
        this.already_like = already_like;
    }

    public String getVideo_title() {
        return video_title;
    }

    public String getVideo_url() {
        return video_url;
    }

    /**
     * The _b and _s thumbnails are separate values; callers choose which one to load.
     */
    public String getVideo_thumbnail_b() {
        return video_thumbnail_b;
    }

    public String getVideo_thumbnail_s() {
        return video_thumbnail_s;
    }
}
