/*
 * One campaign entry of the server list; Gson fills its public string fields, and @Keep stops
 * shrinking from renaming them.
 */
package com.nortetia.roav.review.response;

import android.support.annotation.Keep;

/**
 * Description: 后台活动info.
 */
@Keep
public class CampaignGetListData {
    public String description;
    public String pic_url;
    public String url;
    public String url_ex;
    public String title;
    public String is_read;
    public String campaign_name;
}
