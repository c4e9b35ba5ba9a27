/*
 * Singleton that drives the in-app review and campaign prompts. init stores the context, the two
 * gating flags and the dialog texts, and rebuilds the network center. startReview then sets the
 * global domain and keeps the activity weakly, along with the device info and listener. It starts
 * the app review check (subject to the two flags) and the campaign check independently. A
 * successful response opens a dialog whose buttons report through the listener and record outcomes
 * to the server. init must run before startReview, since every dialog reads reviewTitles and the
 * preference helper needs mContext.
 */
package com.nortetia.roav.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortetia.roav.review.request.AppReviewCheckRequest;
import com.nortetia.roav.review.request.AppReviewRecordRequest;
import com.nortetia.roav.review.request.CampaignCheckRequest;
import com.nortetia.roav.review.request.CampaignGetListRequest;
import com.nortetia.roav.review.request.CampaignRecordRequest;
import com.nortetia.roav.review.response.AppReviewCheckResponse;
import com.nortetia.roav.review.response.BaseCheckResponse;
import com.nortetia.roav.review.response.CampaignCheckResponse;
import com.nortetia.roav.review.response.NetListener;

import java.lang.ref.WeakReference;

public class ReviewManager implements IReviewManager {

    /**
     * Built when the singleton is created, with whatever mContext held at that moment, and rebuilt
     * by init() with the context passed there. setContext() calls alone do not rebuild it.
     */
    private ReviewNetCenter reviewNetCenter = new ReviewNetCenter(getContext());
    /**
     * Shared by every caller through setContext and init; startReview builds the preference helper
     * from it, so it must be set first.
     */
    public static Context mContext;

    public static final String JUMP_INTERNAL_WEB = "InternalWebview";
    public static final String JUMP_OUTER_WEN = "ExternalWebview";
    public static final String JUMP_AMAZON_APP = "AmazonApp";

    private static final String TAG = "ReviewManager";

    /**
     * Held weakly so a pending network callback does not keep a closed activity alive; every show
     * method checks it before building a dialog.
     */
    private WeakReference<Activity> mainActivity;
    private ReviewCheckInfo info;

    AppReviewListener listener;

    /**
     * Obtained in startReview; either button of the enjoy dialog sets its played flag, which then
     * blocks that dialog on later checks.
     */
    private ReviewPreferenceUtil preferenceUtil;

    /**
     * Set only by init; each dialog takes its message and button texts from one DialogTitle in it.
     */
    ReviewTitles reviewTitles;

    /**
     * Both flags come from init and gate only checkAppReview, which runs when hasUseFunction is
     * true and hasShowAppReview is false.
     */
    boolean hasUseFunction;
    boolean hasShowAppReview;

    @Override
    public Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Holder class: the JVM creates the instance when getInstance first touches it, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class InnerClass {
        static ReviewManager instance = new ReviewManager();
    }

    public static ReviewManager getInstance() {
        return InnerClass.instance;
    }

    private ReviewManager() {

    }

    /**
     * Replaces the shared context and the network center, so requests after this call use the new
     * context; calling init again overwrites all four values.
     */
    @Override
    public void init(Context context, boolean hasUseFunction, boolean hasShowAppReview, ReviewTitles reviewTitles) {
        setContext(context);
        reviewNetCenter = new ReviewNetCenter(context);
        this.hasShowAppReview = hasShowAppReview;
        this.hasUseFunction = hasUseFunction;
        this.reviewTitles = reviewTitles;
    }

    /**
     * The domain and the fields must be set before the two checks start, because their requests
     * and callbacks read them. The two checks run independently, so both dialogs can appear if
     * both succeed.
     */
    @Override
    public void startReview(Activity activity, String domain, ReviewCheckInfo info, AppReviewListener listener) {
        preferenceUtil = ReviewPreferenceUtil.getIntance(mContext);
        ReviewConfig.DOMAIN_ROAV = domain;
        mainActivity = new WeakReference<>(activity);
        this.info = info;
        this.listener = listener;
        checkAppReview();
        checkCampaign();
    }

    private void checkCampaign() {
        reviewNetCenter.checkCampaign(new CampaignCheckRequest(info), new NetListener() {
            @Override
            public void onResponse(BaseCheckResponse baseCheckResponse) {
                CampaignCheckResponse response = (CampaignCheckResponse) baseCheckResponse;
                // Shows a dialog only for a successful response with a non-empty list; a failure
                // is only logged.
                if (response != null && response.isSuccess()) {
                    if (response.list != null && !response.list.isEmpty()) {
                        showCampaignDialog(response);
                    }
                }
            }

            @Override
            public void onFailed() {
                Log.e(TAG, "checkCampaign failed");
            }
        });
    }

    /**
     * Sends the caller's campaign outcome with no listener, so the result of the record call is
     * not observed here.
     */
    @Override
    public void reportCampaignResult(int stayTime, boolean hasGoto, String currentCampaignName, String jump_method) {
        reviewNetCenter.recordCampaign(new CampaignRecordRequest(info, stayTime, hasGoto, currentCampaignName, jump_method), null);
    }

    /**
     * 获取亚马逊活动列表
     */
    public void getCampaignListResult(String domain, ReviewCheckInfo info, NetListener listener) {
        // Writes the same global domain as startReview, so this call also changes the domain used
        // by later review requests.
        ReviewConfig.DOMAIN_ROAV = domain;
        getCampaignList(info, listener);
    }

    private void getCampaignList(ReviewCheckInfo info, NetListener listener) {
        reviewNetCenter.getCampaignList(new CampaignGetListRequest(info), listener);
    }


    /**
     * Uses only the first campaign in the list. A null or empty pic_url gives a text dialog with
     * the campaign title and description. Otherwise the picture is loaded into an image dialog,
     * where tapping the image acts as the positive button. In both forms every dismissal,
     * including the one after the positive action, records the campaign with stay time 0, hasGoto
     * false and no jump method.
     */
    private void showCampaignDialog(CampaignCheckResponse response) {
        Activity activity = mainActivity.get();
        // The activity may have been collected or closed while the request ran, and a dialog needs
        // a live activity window.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        final CampaignPushCheckData campaignPushCheckData = response.list.get(0);

        if (campaignPushCheckData.pic_url == null || campaignPushCheckData.pic_url.isEmpty()) {
            DialogTitle campaignTitle = reviewTitles.getCampaignTitle();
            AlertDialog amazonDialog = new AlertDialog.Builder(activity)
                    .setNegativeButton(campaignTitle.getNegative(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(campaignTitle.getPositive(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            listener.onGotoAmazonNeed(campaignPushCheckData);
                        }
                    })
                    .setTitle(campaignPushCheckData.title)
                    .setMessage(campaignPushCheckData.description)
                    .show();
            // Only outside touches are blocked; the back key can still cancel, and a cancel also
            // reaches the dismiss listener and its record.
            amazonDialog.setCanceledOnTouchOutside(false);
            amazonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CampaignRecordRequest campaignRecordRequest = new CampaignRecordRequest(info, 0, false,
                            campaignPushCheckData.campaign_name, null);
                    reviewNetCenter.recordCampaign(campaignRecordRequest, null);
                }
            });
        } else {
            final Dialog dialog = new Dialog(activity, R.style.dialog);
            dialog.setContentView(R.layout.dialog_image_layout);
            final ImageView ivDialog = dialog.findViewById(R.id.iv_dialog);
            // Glide.with(activity) ties the image load to the activity's lifecycle.
            Glide.with(activity).load(campaignPushCheckData.pic_url).into(ivDialog);
            ImageView ivClose = dialog.findViewById(R.id.iv_close);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ivDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onGotoAmazonNeed(campaignPushCheckData);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CampaignRecordRequest campaignRecordRequest = new CampaignRecordRequest(info, 0, false,
                            campaignPushCheckData.campaign_name, null);
                    reviewNetCenter.recordCampaign(campaignRecordRequest, null);
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Both guards use the flags from init; when either one stops the check, no request is sent.
     */
    private void checkAppReview() {
        if (!hasUseFunction) {
            return;
        }
        //已展示过 app 评分审核时不再检查
        if (hasShowAppReview) {
            return;
        }
        reviewNetCenter.checkAppReview(new AppReviewCheckRequest(info), new NetListener() {
            @Override
            public void onResponse(BaseCheckResponse response) {
                AppReviewCheckResponse checkResponse = (AppReviewCheckResponse) response;
                // The prompt needs both the server's is_pushable and a local played flag that is
                // still false; either enjoy button sets that flag.
                if (checkResponse.is_pushable && !preferenceUtil.isPlayed()) {
                    showAppEnjoyDialog();
                }
            }

            @Override
            public void onFailed() {
                Log.e(TAG, "checkAppReview failed");
            }
        });
    }


    private String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * Negative marks the prompt played, records false and offers the chat dialog. Positive shows
     * the rating dialog, marks the prompt played and records true. Leaving by the back key sets
     * nothing, so the prompt can come back on a later check.
     */
    private void showAppEnjoyDialog() {
        Activity activity = mainActivity.get();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        final DialogTitle likeAppTitle = reviewTitles.getLikeAppTitle();
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setNegativeButton(likeAppTitle.getNegative(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preferenceUtil.setHasPlayed(true);
                        AppReviewRecordRequest request = new AppReviewRecordRequest(info, false);
                        reviewNetCenter.recordAppReview(request, null);
                        showIfStartChatWithRoavDialog();
                    }
                })
                .setPositiveButton(likeAppTitle.getPositive(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showAppReviewDialog();
                        preferenceUtil.setHasPlayed(true);
                        AppReviewRecordRequest request = new AppReviewRecordRequest(info, true);
                        reviewNetCenter.recordAppReview(request, null);
                    }
                })
                .setMessage(likeAppTitle.getMessage())
                .show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Offered after the user declines the enjoy prompt; only the positive button calls back,
     * through onChatWithRoavNeed, and nothing is recorded.
     */
    private void showIfStartChatWithRoavDialog() {
        Activity activity = mainActivity.get();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        final DialogTitle chatTitle = reviewTitles.getChatTitle();
        AlertDialog chatDialog = new AlertDialog.Builder(activity)
                .setMessage(chatTitle.getMessage())
                .setPositiveButton(chatTitle.getPositive(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChatWithRoavNeed();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(chatTitle.getNegative(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        chatDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shown after the user accepts the enjoy prompt; its positive button hands the rating step to
     * the host through onGotoAppRateNeed.
     */
    private void showAppReviewDialog() {
        Activity activity = mainActivity.get();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        final DialogTitle appReviewTitle = reviewTitles.getAppReviewTitle();

        AlertDialog appReviewDialog = new AlertDialog.Builder(activity)
                .setNegativeButton(appReviewTitle.getNegative(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(appReviewTitle.getPositive(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onGotoAppRateNeed();
                    }
                })
                .setMessage(appReviewTitle.getMessage())
                .show();
        appReviewDialog.setCanceledOnTouchOutside(false);
    }


}
