package com.zenvaria.app.roav.fmplayer_f2.view;

import com.nortetia.roav.review.CampaignPushCheckData;
import com.qc.app.library.view.MvpView;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;

/**
 * The F2 main screen, as MainPresenter drives it: the title bar (device picker and add button)
 * and the review prompt's three ways out.
 */
public interface MainView extends MvpView {

    TitleView getTitleView();

    void chatWithRoav();

    void goToAppRate();

    void gotoAmazon(CampaignPushCheckData campaignPushCheckData);
}
