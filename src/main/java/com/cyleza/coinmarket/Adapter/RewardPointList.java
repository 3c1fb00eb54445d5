package com.cyleza.coinmarket.Adapter;

/**
 * One row of the backend's reward history and referred users lists.
 */
public class RewardPointList extends ArticalList {

    public RewardPointList(String video_id, String video_title, String video_thumbnail, String user_id,
                           String activity_type, String points, String date, String time) {
        super(video_id, video_title, video_thumbnail, user_id, activity_type, points, date, time);
    }
}
