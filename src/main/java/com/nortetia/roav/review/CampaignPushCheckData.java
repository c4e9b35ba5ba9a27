/*
 * Holds one campaign entry from a campaign check response; the review dialogs show its title,
 * description and picture.
 */
package com.nortetia.roav.review;

import android.support.annotation.Keep;

@Keep
public class CampaignPushCheckData {
    // 活动名
    public String campaign_name;

    // 活动名title
    public String title;

    // 优惠信息
    public String description;

    // 活动图片地址
    public String pic_url;

    // 商品组链接
    public String url;

    // 第二商品组链接
    public String url_ex;
}
