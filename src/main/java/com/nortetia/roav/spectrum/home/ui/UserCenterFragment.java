/*
 * Drawer page showing the user's account state, with entries for login, feedback, about, logout
 * and account details. initViews binds the views and registers all click handlers once. onResume
 * refreshes the display on every return: initData chooses between the login prompt and the
 * signed-in layout from the shared skip flag, then the nickname, e-mail and account type are read
 * from the "account" store. The login, logout and account-row handlers cast the host to
 * HomeActivity, so this fragment must be hosted there.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaFragment;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.nortetia.roav.utils.storage.SPHelper;

public class UserCenterFragment extends BaseRoavVivaFragment {
    TextView mUserEmail;
    ImageView iconView;
    TextView welcome;
    TextView loginTv;
    ImageView divider;
    RelativeLayout userRl;
    TextView userCenterFeedback;
    TextView userCenterAbout;
    TextView accountLogout;
    RelativeLayout accountLayout;
    /**
     * Set in initData from the skip flag; true means the skip flag is on, and the account row then
     * sends the user to login instead of the account page.
     */
    private boolean isLogin;

    @Override
    protected int getLayout() {
        return R.layout.fragment_user_center;
    }

    @Override
    protected void initViews() {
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
        // Listeners are attached here, once, because initViews runs only when the views are bound,
        // while the data refresh in onResume can run many times.
        initListener();
    }

    private void initData() {
        // When the skip flag is set, only the login prompt is shown, and the logout entry,
        // divider, user row and welcome text are hidden; otherwise the reverse.
        if (CommonPreferenceUtil.getIntance(getContext()).isSkip()) {
            isLogin = true;
            accountLogout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            loginTv.setVisibility(View.VISIBLE);
            userRl.setVisibility(View.GONE);
            welcome.setVisibility(View.GONE);
        } else {
            isLogin = false;
            divider.setVisibility(View.VISIBLE);
            accountLogout.setVisibility(View.VISIBLE);
            loginTv.setVisibility(View.GONE);
            userRl.setVisibility(View.VISIBLE);
            welcome.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        loginTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the skip flag before starting login, so the next initData shows the
                // signed-in layout instead of the login prompt.
                CommonPreferenceUtil.getIntance(getContext()).setSkip(false);
                ((HomeActivity) getActivity()).toggleDrawer();
                ((HomeActivity) getActivity()).login();

            }
        });
        userCenterFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoavVivaWebViewActivity.startChatWithRoav(mActivity);
                Tracker.sendEvent("Other", "Other_Feedback");
            }
        });
        userCenterAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, AboutActivity.class));
            }
        });
        accountLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout only happens after the positive dialog button; the negative button has no
                // listener and just closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.are_you_sure_logout))
                        .setPositiveButton(getString(R.string.logout), (dialogInterface, which) -> {
                            Tracker.sendEvent("Other", "Other_Logout");
                            // After the account is cleared, the drawer is toggled and the login
                            // flow is started again on HomeActivity.
                            AccountUtils.logout(getContext());
                            ((HomeActivity) getActivity()).toggleDrawer();
                            ((HomeActivity) getActivity()).login();
                        })
                        .setNegativeButton(getString(R.string.back), null).create();
                dialog.show();
            }
        });
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the value initData last set, so the row's target follows the most recent
                // onResume.
                if (isLogin) {
                    CommonPreferenceUtil.getIntance(getContext()).setSkip(false);
                    ((HomeActivity) getActivity()).toggleDrawer();
                    ((HomeActivity) getActivity()).login();
                } else {
                    // Navigates by route path with ARouter, so the target is whatever screen is
                    // registered under "/app/account".
                    ARouter.getInstance().build("/app/account").navigation();
                    Tracker.sendEvent("Other", "UserCenter_Account_Click");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the login and logout layout is refreshed after returning from
        // the login or account screens.
        initData();
        // Profile fields come from a separate "account" store, not the "f4-app" store used by the
        // settings screen.
        SPHelper spHelper = SPHelper.get(getContext(), "account");
        String niceName = spHelper.getString("nick_name");
        String email = spHelper.getString("email");
        int loginType = spHelper.getInt("account_type");

        if (TextUtils.isEmpty(niceName)) {
            welcome.setText(getString(R.string.welcome));
        } else {
            welcome.setText(getString(R.string.welcome) + "," + niceName);
        }
        // The welcome text moves closer to the top (35dp) when an e-mail line and icon are shown
        // under it, and down to 70dp when both are hidden.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) welcome.getLayoutParams();
        if (!TextUtils.isEmpty(email)) {
            mUserEmail.setText(email);
            mUserEmail.setVisibility(View.VISIBLE);
            layoutParams.topMargin = GraphUtils.dip2px(getContext(), 35f);
            iconView.setVisibility(View.VISIBLE);
        } else {
            mUserEmail.setVisibility(View.GONE);
            layoutParams.topMargin = GraphUtils.dip2px(getContext(), 70f);
            iconView.setVisibility(View.GONE);
        }
        // account_type: 0 = Facebook, 2 = e-mail, otherwise Google
        int drawableID = R.drawable.google;
        if (loginType == 0) {
            drawableID = R.drawable.facebook;
        } else if (loginType == 2) {
            drawableID = R.drawable.email_login;
        }
        iconView.setImageResource(drawableID);
    }
}
