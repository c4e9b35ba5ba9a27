package com.nortetia.roav.review.response;

import com.nortetia.roav.review.CampaignPushCheckData;

import java.util.List;

/**
 * Reply to the campaign check; its list of CampaignPushCheckData stays null when the JSON has
 * none.
 */
public class CampaignCheckResponse extends BaseCheckResponse {
    public List<CampaignPushCheckData> list;
}
