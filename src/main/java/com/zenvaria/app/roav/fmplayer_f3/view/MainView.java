package com.zenvaria.app.roav.fmplayer_f3.view;

import com.nortetia.roav.review.CampaignPushCheckData;
import com.qc.app.library.view.MvpView;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;

/**
 * The F3 main screen, as its presenter drives it: the title bar, and where a review check sends
 * the user (rate the app, a campaign on Amazon, chat).
 */
public interface MainView extends MvpView {

    TitleView getTitleView();

    void goToAppRate();

    void gotoAmazon(CampaignPushCheckData reviewInfo);

    void chatWithRoav();
}
