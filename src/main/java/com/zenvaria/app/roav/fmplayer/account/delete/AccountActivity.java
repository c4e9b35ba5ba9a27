/*
 * Shows the signed-in account stored in the "account" preferences and links to deleting it and,
 * for email logins, to changing the password. onCreate reads the email, nickname and login type,
 * wires the click handlers and picks the avatar icon by login type. A LogoutEvent from the event
 * bus closes the screen, so it does not stay open over a deleted or signed-out account.
 */
package com.zenvaria.app.roav.fmplayer.account.delete;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.retrieve.RetrievePasswordActivity;
import com.qc.app.common.account.LogoutEvent;
import com.qc.app.common.tracker.Tracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.utils.storage.SPHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/app/account")
public class AccountActivity extends BaseRoavVivaActivity {

    private ImageView userIcon;
    private RelativeLayout accountDeleteContainer;
    private RelativeLayout accountContainer;
    private ImageView backIv;
    private TextView accountTitle;
    private TextView accountUsername;
    private TextView manageTitle;
    private RelativeLayout changeContainer;
    private String email;
    private String niceName;

    @Override
    protected int getLayout() {
        return R.layout.activity_account;
    }

    @Override
    protected void initViews() {
        accountTitle = (TextView) findViewById(R.id.account_title);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        accountUsername = (TextView) findViewById(R.id.account_username);
        manageTitle = (TextView) findViewById(R.id.manage_title);
        changeContainer = (RelativeLayout) findViewById(R.id.change_container);
        accountDeleteContainer = (RelativeLayout) findViewById(R.id.account_delete_container);
        accountContainer = (RelativeLayout) findViewById(R.id.account_container);
        backIv = (ImageView) findViewById(R.id.account_back);
    }

    /**
     * EventBus calls this on the main thread; DeleteAccountActivity posts LogoutEvent after a
     * deletion.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(LogoutEvent loginOutEvent) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields set in initViews are used below, so they must be assigned by the time
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        SPHelper spHelper = SPHelper.get(this, "account");
        email = spHelper.getString("email");

        int loginType = spHelper.getInt("account_type");
        // Type 2 is the email login, the only type offered the password change row.
        if (loginType == 2) {
            changeContainer.setVisibility(View.VISIBLE);
        }
        accountDeleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, DeleteAccountActivity.class));
                Tracker.sendEvent("Other", "UserCenter_Account_Delete");
            }
        });
        changeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, RetrievePasswordActivity.class);
                // Passes the stored email so the retrieve-password screen knows the account; it
                // may be null.
                intent.putExtra("email", email);
                startActivity(intent);
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        niceName = spHelper.getString("nick_name");

        // With neither an email nor a nickname stored there is nothing to show, so the account
        // block is hidden.
        if (email == null && niceName == null) {
            accountTitle.setVisibility(View.GONE);
            accountContainer.setVisibility(View.GONE);
        }
        String accountUseName;
        // The email takes precedence over the nickname; with no email stored, the nickname is
        // shown.
        if (email != null) {
            accountUseName = email;
        } else {
            accountUseName = niceName;
        }
        accountUsername.setText(accountUseName);
        // Type 0 shows the Facebook icon, type 2 the email icon, and any other value the Google
        // icon, e.g. 1 gives Google.
        userIcon.setImageResource(loginType == 0 ?
                R.drawable.facebook :
                loginType == 2 ?
                        R.drawable.email_login :
                        R.drawable.google);
    }
}
