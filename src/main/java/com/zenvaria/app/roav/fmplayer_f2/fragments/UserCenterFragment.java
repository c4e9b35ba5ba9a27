/*
 * Shows the drawer's user panel and keeps it in step with the stored account each time the
 * fragment resumes. initViewsAndEvents looks up the views once and then wires the click handlers.
 * onResume calls initData to choose between the skipped-login and logged-in layouts. It then fills
 * the greeting, email and login-type icon from the "account" preferences. Login and logout both
 * close the drawer through F2MainActivity before routing to "/app/login", so this fragment must be
 * hosted by that activity.
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.AboutActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.BaseWebViewActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.utils.storage.SPHelper;

public class UserCenterFragment extends BaseLazyFragment {


    /**
     * The view fields are null until initViewsAndEvents assigns them.
     */
    TextView mUserEmail;

    TextView accountLogout;
    ImageView iconView;
    RelativeLayout accountLayout;
    TextView welcome;
    ImageView divider;
    TextView loginTv;
    TextView userCenterFeedback;
    TextView userCenterAbout;
    RelativeLayout userRl;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_fragment_user_center;
    }

    @Override
    protected void initViewsAndEvents() {

        mUserEmail = (TextView) findViewById(R.id.account_username);
        iconView = (ImageView) findViewById(R.id.user_icon);
        welcome = (TextView) findViewById(R.id.welcome);
        loginTv = (TextView) findViewById(R.id.login_tv);
        divider = (ImageView) findViewById(R.id.divider);
        userRl = (RelativeLayout) findViewById(R.id.user_rl);
        userCenterFeedback = (TextView) findViewById(R.id.user_center_feedback);
        userCenterAbout = (TextView) findViewById(R.id.user_center_about);
        accountLogout = (TextView) findViewById(R.id.account_logout);
        accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
        // This must run after the lookups above, because every listener is attached to one of
        // those fields.
        initListener();
    }

    /**
     * When the skip flag is set, the login prompt shows and the logout, divider, user row and
     * welcome views are hidden; otherwise the reverse. Either way, every one of these views gets
     * an explicit visibility, so the panel is correct whichever state it showed before.
     */
    private void initData(){
        if (CommonPreferenceUtil .getIntance(getContext()).isSkip()){
            accountLogout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            loginTv.setVisibility(View.VISIBLE);
            userRl.setVisibility(View.GONE);
            welcome.setVisibility(View.GONE);
            // A disabled layout does not deliver clicks, so the "/app/account" route cannot be
            // opened while login is skipped.
            accountLayout.setEnabled(false);

        }else {
            divider.setVisibility(View.VISIBLE);
            accountLogout.setVisibility(View.VISIBLE);
            loginTv.setVisibility(View.GONE);
            userRl.setVisibility(View.VISIBLE);
            welcome.setVisibility(View.VISIBLE);
            accountLayout.setEnabled(true);

        }

    }

    private void initListener() {
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ARouter is initialised with the application context before building a route; the
                // cast fails unless ContextUtils holds the Application.
                ARouter.init((Application) ContextUtils.getInstance().getContext());
                // Clearing the skip flag before leaving means initData shows the logged-in layout
                // when this fragment resumes.
                CommonPreferenceUtil.getIntance(v.getContext()).setSkip(false);

                ((F2MainActivity)getActivity()).toggleDrawer();
                // The drawer is toggled first, through a cast that throws if the host activity is
                // not F2MainActivity.
                ARouter.getInstance().build("/app/login").navigation();


            }
        });


        userCenterFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat page in a web view, titled with the chat string and using the
                // chat URL built with the "F2_" prefix.
                BaseWebViewActivity.launch(v.getContext(), getString(R.string.chat_with_roav), AppConfig.getChatUrl(v.getContext(), "F2_"));
            }
        });

        userCenterAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), AboutActivity.class));
            }
        });

        accountLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout waits for confirmation. Only the positive button logs out and routes to
                // login, and the negative button just dismisses the dialog.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.are_you_sure_logout))
                        .setPositiveButton(getString(R.string.logout), (d,which)-> {
                            AccountUtils.logout(getContext());

                            ((F2MainActivity)getActivity()).toggleDrawer();
                            ARouter.getInstance().build("/app/login").navigation();
                        })
                        .setNegativeButton(getString(R.string.back), null)
                        .create();
                dialog.show();

            }
        });

        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/app/account").navigation();
                // The tracker event is sent after navigation has been requested.
                Tracker.sendEvent("Other", "UserCenter_Account_Click");
            }
        });

    }




    @Override
    public void onResume() {
        super.onResume();

        // initData runs first so visibility is settled before the texts and margins below are
        // filled in.
        initData();
        SPHelper spHelper = SPHelper.get(getContext(), "account");
        String niceName = spHelper.getString("nick_name");
        String email = spHelper.getString("email");
        int loginType = spHelper.getInt("account_type");
        // With no nick name the greeting is just the welcome string. With nick_name "Sam" it
        // becomes the welcome string plus ",Sam", with no space after the comma.
        if (TextUtils.isEmpty(niceName)) {
            welcome.setText(getString(R.string.welcome));
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.welcome));
            sb.append(",");
            sb.append(niceName);
            welcome.setText(sb.toString());
        }

        // The welcome view's existing layout params are changed in place: a top margin of 35dp
        // when an email is shown and 70dp when the email and icon are hidden.
        RelativeLayout.LayoutParams con = (RelativeLayout.LayoutParams) welcome.getLayoutParams();
        if (!TextUtils.isEmpty(email)) {
            mUserEmail.setText(email);
            mUserEmail.setVisibility(View.VISIBLE);
            con.topMargin =  GraphUtils.dip2px(getContext(),35);
            iconView.setVisibility(View.VISIBLE);
        } else {
            mUserEmail.setVisibility(View.GONE);
            con.topMargin =  GraphUtils.dip2px(getContext(),70);
            iconView.setVisibility(View.GONE);
        }
        int res;
        // account_type 0 selects the Facebook icon and 2 the email icon; any other value, such as
        // 1, falls through to the Google icon.
        if (loginType == 0) {
            res = R.mipmap.f2_ic_facebook;
        } else if (loginType == 2) {
            res = R.mipmap.f2_ic_email_login;
        } else {
            res = R.mipmap.f2_ic_google;
        }
        iconView.setImageResource(res);
    }

    /**
     * The visibility callbacks have empty bodies; all refreshing happens in onResume.
     */
    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected View getLoadingTargetView() {
        // Returns null, so no view is supplied as a loading target.
        return null;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

    }

    @Override
    protected boolean isBindEventBusHere() {
        // Returns false, and onEventComming above has an empty body, so this fragment handles no
        // events.
        return false;
    }
}
