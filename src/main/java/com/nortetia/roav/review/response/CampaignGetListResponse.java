package com.nortetia.roav.review.response;

import java.util.List;

/**
 * Reply to the campaign list request; Gson fills the private list, which getList returns as null
 * when the JSON has none.
 */
public class CampaignGetListResponse extends BaseCheckResponse {
    private List<CampaignGetListData> list;

    public List<CampaignGetListData> getList() {
        return list;
    }
}
