package com.cyleza.coinmarket.Adapter;

/**
 * One row of the backend's reward history and referred users lists.
 */
public class RewardPointList {

    private String video_id;
    private String video_title;
    private String video_thumbnail;
    private String user_id;
    private String activity_type;
    private String points;
    private String date;
    private String time;

    public RewardPointList(String video_id, String video_title, String video_thumbnail, String user_id, String activity_type, String points, String date, String time) {
        this.video_id = video_id;
        this.video_title = video_title;
        this.video_thumbnail = video_thumbnail;
        this.user_id = user_id;
        this.activity_type = activity_type;
        this.points = points;
        this.date = date;
        this.time = time;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_title() {
        return video_title;
    }

    public String getVideo_thumbnail() {
        return video_thumbnail;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public String getPoints() {
        return points;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
