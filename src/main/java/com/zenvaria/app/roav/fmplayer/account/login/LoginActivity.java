/*
 * Wires five buttons to one click handler. Facebook, Google and skip go to LoginPresenter, which
 * also routes onward afterwards. E-mail log-in and sign-up open their own screens on top of this
 * one without finishing it.
 */
package com.zenvaria.app.roav.fmplayer.account.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.login.emailLogin.LoginWithEmailActivity;
import com.zenvaria.app.roav.fmplayer.account.register.SignUpActivity;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;

/**
 * The login screen that a new user meets first (and that log-out and account deletion return
 * to): Facebook, Google or e-mail log-in, sign-up, or skip.
 */
@Route(path = "/app/login")
public class LoginActivity extends BaseRoavVivaMVPActivity<LoginPresenter> implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every ID in this array must exist in activity_login, because the found view is used
        // directly.
        for (int id : new int[]{R.id.login_facebook, R.id.login_google, R.id.login_email, R.id.login_sign_up, R.id.login_skip}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    public LoginPresenter createPresenter() {
        // The presenter receives this activity, which it finishes itself after a log-in or a skip.
        return new LoginPresenter(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_facebook) {
            presenter.loginFacebook();
        } else if (id == R.id.login_google) {
            presenter.loginGoogle();
        } else if (id == R.id.login_email) {
            startActivity(new Intent(this, LoginWithEmailActivity.class));
        } else if (id == R.id.login_sign_up) {
            startActivity(new Intent(this, SignUpActivity.class));
        } else if (id == R.id.login_skip) {
            presenter.skip();
        }
    }
}
