/*
 * Drives the account page shown in the main activity's drawer: initViewsAndEvents binds the views
 * from the layout and attaches the click handlers, and every onResume re-applies the layout for
 * the current mode. When the shared skip flag is set, only the login entry shows and the account
 * row is disabled; otherwise the welcome line, email, sign-in icon and logout entry appear, filled
 * from the "account" preferences. Login and logout both close the drawer through F3MainActivity
 * and then route to the login screen, so this fragment must be hosted by that activity.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.AboutActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.BaseWebViewActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.utils.storage.SPHelper;

public class UserCenterFragment extends BaseLazyFragment {

    RelativeLayout accountLayout;
    TextView mUserEmail;
    ImageView iconView;
    TextView welcome;
    TextView loginTv;
    ImageView divider;
    RelativeLayout userRl;
    TextView userCenterFeedback;
    TextView userCenterAbout;
    TextView accountLogout;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_fragment_user_center;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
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

        // Listeners are attached only once, here, while visibility and texts are refreshed in
        // onResume, so account changes made on other screens show when the user comes back.
        initListener();
    }

    /**
     * Switches between the two modes by the skip flag; disabling accountLayout keeps its click
     * handler from firing while no account is in use.
     */
    private void initData() {
        if (CommonPreferenceUtil.getIntance(getContext()).isSkip()){
            accountLogout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            loginTv.setVisibility(View.VISIBLE);
            userRl.setVisibility(View.GONE);
            welcome.setVisibility(View.GONE);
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
                // Clearing the skip flag first means initData no longer picks the login-only mode
                // on the next resume.
                CommonPreferenceUtil.getIntance(v.getContext()).setSkip(false);
                ((F3MainActivity) getActivity()).toggleDrawer();
                ARouter.getInstance().build("/app/login").navigation();
            }
        });
        userCenterFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseWebViewActivity.launch(v.getContext(), getString(R.string.chat_with_roav), AppConfig.getChatUrl(v.getContext(), "F3_"));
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
                // Logout runs only from the positive button; the negative button has no listener,
                // so it just closes the dialog and leaves the account as it is.
                AlertDialog dialog = new AlertDialog
                        .Builder(getActivity())
                        .setMessage(getString(R.string.are_you_sure_logout))
                        .setPositiveButton(getString(R.string.logout), (dialog1, which) -> {
                            AccountUtils.logout(getContext());
                            ((F3MainActivity) getActivity()).toggleDrawer();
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
                // Opens the account route and then records the tap with the tracker; because the
                // layout is disabled in skip mode, this runs only for a signed-in user.
                ARouter.getInstance().build("/app/account").navigation();
                Tracker.sendEvent("Other", "UserCenter_Account_Click");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // initData runs before the account values are read so visibility is decided by the skip
        // flag first; the texts below are still set on views it has hidden.
        initData();

        SPHelper helper = SPHelper.get(getContext(), "account");
        String userName = helper.getString("nick_name");
        String email = helper.getString("email");
        int accountType = helper.getInt("account_type");
        if (TextUtils.isEmpty(userName)) {
            welcome.setText(getString(R.string.welcome));
        } else {
            // The name is joined with a bare comma, so a welcome string W and nick name Ann give
            // W,Ann.
            welcome.setText(getString(R.string.welcome) + ',' + userName);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) welcome.getLayoutParams();
        // With an email the welcome line sits 35 dp from the top, above the shown email and icon;
        // without one both are hidden and the margin grows to 70 dp, converted to pixels by
        // GraphUtils.dip2px.
        if (!TextUtils.isEmpty(email)) {
            mUserEmail.setText(email);
            mUserEmail.setVisibility(View.VISIBLE);
            lp.topMargin = GraphUtils.dip2px(getContext(), 35);
            iconView.setVisibility(View.VISIBLE);
        } else {
            mUserEmail.setVisibility(View.GONE);
            lp.topMargin = GraphUtils.dip2px(getContext(), 70);
            iconView.setVisibility(View.GONE);
        }
        int iconId;
        // account_type: 0 = Facebook, 2 = email, otherwise Google
        if (accountType == 0) {
            iconId = R.mipmap.f3_ic_facebook;
        } else {
            if (accountType == 2) {
                iconId = R.mipmap.f3_ic_email_login;
            } else {
                iconId = R.mipmap.f3_ic_google;
            }
        }
        iconView.setImageResource(iconId);
    }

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
        return null;
    }

}
