/*
 * Checks the review flow against the local app server. startReview shows the like-the-app prompt
 * and, for a campaign the server offers for the device type, a picture dialog. Closing that dialog
 * must drop the campaign from later campaign checks while leaving its is_read at "false" in the
 * campaign list. answer turns one NetListener callback into a blocking call by polling until a
 * response is set. campaign uses answer to fetch the list and pick one campaign by name.
 */
package com.nortetia.roav.review;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;

import com.nortetia.roav.Waiting;
import com.nortetia.roav.review.request.CampaignCheckRequest;
import com.nortetia.roav.review.response.BaseCheckResponse;
import com.nortetia.roav.review.response.CampaignCheckResponse;
import com.nortetia.roav.review.response.CampaignGetListData;
import com.nortetia.roav.review.response.CampaignGetListResponse;
import com.nortetia.roav.review.response.NetListener;
import com.nortetia.roav.utils.ServerAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.server.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReviewManagerTest {

    /**
     * Every title gets the same button labels and differs only in its message. That lets the shown
     * prompt be identified by its message text.
     */
    private static DialogTitle title(String message) {
        return new DialogTitle.Builder().message(message).positive("Yes").negative("No").build();
    }

    /** The campaign picture dialog, shown through the review R numbers. */
    private static Dialog pictureDialog() {
        // The picture dialog is the first showing dialog that contains the iv_dialog view. Null
        // means none has appeared yet, which keeps the wait going.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.iv_dialog) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The server's answer to one call of the app. */
    private static BaseCheckResponse answer(Consumer<NetListener> call) throws Exception {
        // An AtomicReference gives the polling thread a visible value even when the listener runs
        // on another thread.
        final AtomicReference<BaseCheckResponse> answer = new AtomicReference<>();
        call.accept(new NetListener() {
            @Override
            public void onResponse(BaseCheckResponse response) {
                answer.set(response);
            }

            @Override
            public void onFailed() {
            }
        });
        Waiting.until("the server's answer", () -> answer.get() != null);
        return answer.get();
    }

    private static CampaignGetListData campaign(ReviewManager manager, String domain, ReviewCheckInfo info,
                                                String name) throws Exception {
        BaseCheckResponse list = answer(listener -> manager.getCampaignListResult(domain, info, listener));
        // The cast assumes the list call returns a CampaignGetListResponse. The method returns
        // null when no campaign has the given name.
        for (CampaignGetListData data : ((CampaignGetListResponse) list).getList()) {
            if (name.equals(data.campaign_name)) {
                return data;
            }
        }
        return null;
    }

    @Test
    public void reviewCheckPromptsAndCampaignListTellsWhatWasRead() throws Exception {
        AppServer.start();
        String domain = ServerAddress.of("http://review-pr.example/");
        Context context = RuntimeEnvironment.getApplication();
        ReviewManager.setContext(context);
        ReviewManager manager = ReviewManager.getInstance();
        // Each of the four titles has its own message, so the assertion below can tell which
        // prompt appeared.
        manager.init(context, true, false, new ReviewTitles.Builder().likeAppTitle(title("Enjoying the app?"))
                .chatTitle(title("Chat with us?")).appReviewTitle(title("Rate us?")).campaignTitle(title("Deal"))
                .build());
        ReviewCheckInfo info = new ReviewCheckInfo.Builder().appType("RoavCharger").deviceType("T1")
                .sn("SN-REVIEW-1").statisticsClientId("phone-review-1").build();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The campaign is registered for device type "T1", the same type the check info reports,
        // and its picture is served from the same domain.
        AppServer.get().addCampaign("T1", "summer", "Summer deal", "20% off", domain + "static/summer.png",
                "http://shop.example/summer", "");

        manager.startReview(activity, domain, info, null);
        // The prompt and the picture appear asynchronously, so the wait lasts until both are
        // present.
        Waiting.until("review prompt and campaign picture", () -> pictureDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the app?", String.valueOf(shadowOf(prompt).getMessage()));

        // Before the close, the list shows the campaign as unread.
        assertEquals("false", campaign(manager, domain, info, "summer").is_read);
        pictureDialog().findViewById(R.id.iv_close).performClick();
        // the close records the campaign as shown, not opened: it is not offered again and stays unread
        Waiting.until("campaign no longer offered", () -> ((CampaignCheckResponse) answer(listener ->
                new ReviewNetCenter(context).checkCampaign(new CampaignCheckRequest(info), listener))).list.isEmpty());
        // After the close, the campaign no longer comes back from checkCampaign, yet the list
        // still reports it unread.
        assertEquals("false", campaign(manager, domain, info, "summer").is_read);
    }
}
