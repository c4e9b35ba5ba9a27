/*
 * Shows the email sign-in form and forwards its clicks to the presenter built by createPresenter,
 * which calls back to prefill the email and show errors. Two text watchers keep the form current.
 * One, on both fields, enables submit only when neither field is empty and hides any error. The
 * other toggles the password clear icon. initView runs after super.onCreate and attaches these
 * watchers to the bound fields.
 */
package com.zenvaria.app.roav.fmplayer.account.login.emailLogin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.AutoPwdEditText;
import com.nortetia.roav.widget.edittext.TextWatcherAdapter;

public class LoginWithEmailActivity extends BaseRoavVivaMVPActivity<IEmailLoginPresenter> implements IEmailLoginView {
    @BindView(R.id.login_email_input)
    AutoClearEditText mEmailInput;

    @BindView(R.id.login_password_input)
    AutoPwdEditText mPasswordInput;

    @BindView(R.id.login_password_delete)
    ImageView mPasswordClearIcon;

    @BindView(R.id.login_submit)
    Button mLoginButton;

    @BindView(R.id.login_error_msg)
    TextView mErrorTip;

    @BindView(R.id.linear_layout)
    LinearLayout linearLayout;

    private boolean isActive;
    /**
     * Shared by both inputs, so typing in either one re-evaluates the button and clears a shown
     * error; a single space already counts as non-empty.
     */
    private TextWatcher mLoginStateWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            mLoginButton.setEnabled(
                    !getEmail().isEmpty() && !getPassword().isEmpty()
            );
            hideError();
        }
    };
    private TextWatcher mPasswordWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            updatePasswordClearIconState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            // Lets the presenter release its resources when the screen is destroyed, guarded
            // against a null presenter.
            presenter.destroyData();
        }
    }

    private void initView() {
        mEmailInput.setIcon(R.drawable.delete);
        mEmailInput.addTextChangedListener(mLoginStateWatcher);

        // Masks the input and turns off keyboard suggestions for it.
        mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mPasswordInput.setPlainIcon(R.drawable.no_visible);
        mPasswordInput.setCipherIcon(R.drawable.visible);
        // The password field gets both watchers: the shared one for the button and error, and its
        // own for the clear icon.
        mPasswordInput.addTextChangedListener(mLoginStateWatcher);
        mPasswordInput.addTextChangedListener(mPasswordWatcher);
        // Focus changes also refresh the icon, because its visibility depends on focus as well as
        // on content.
        mPasswordInput.setOnFocusChangeListener((v, hasFocus) -> updatePasswordClearIconState());
    }

    @OnClick(R.id.login_submit)
    void loginEmail() {
        // Passes the raw text; all validation happens in the presenter.
        presenter.loginEmail(getEmail(), getPassword());
    }

    @OnClick(R.id.login_forget_password)
    void forgetPwd() {
        presenter.forgetPwd();
    }

    @OnClick(R.id.login_password_delete)
    void clearPassword() {
        // Clearing the text fires both password watchers, which disable the button, hide the error
        // and hide the clear icon.
        mPasswordInput.setText(null);
    }

    @OnClick(R.id.login_back_iv)
    void backLoginEmail() {
        this.finish();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login_with_email;
    }

    @Override
    public IEmailLoginPresenter createPresenter() {
        return new EmaiLoginPresenter(this);
    }

    @Override
    public void fillRecentLoginEmail(String email) {
        mEmailInput.setText(email);
        // Focus moves to the password only when an address was prefilled, so the user can type the
        // password straight away.
        if (!TextUtils.isEmpty(email)) {
            mPasswordInput.requestFocus();
        }
    }

    @Override
    public String getFillEmail() {
        return getEmail();
    }

    @Override
    public void showError(String msg) {
        // The tip switches between VISIBLE and INVISIBLE rather than GONE, so the layout keeps its
        // space either way.
        mErrorTip.setVisibility(View.VISIBLE);
        mErrorTip.setText(msg);
    }

    private void hideError() {
        mErrorTip.setVisibility(View.INVISIBLE);
    }


    private String getEmail() {
        // Returns an empty string when the field is unbound, so the watchers and presenter get
        // text instead of a null dereference.
        return mEmailInput == null ? "" : mEmailInput.getText().toString();
    }

    private String getPassword() {
        return mPasswordInput == null ? "" : mPasswordInput.getText().toString();
    }

    private void updatePasswordClearIconState() {
        mPasswordClearIcon.setVisibility(
                !getPassword().isEmpty() && mPasswordInput.isFocused() ? View.VISIBLE : View.INVISIBLE
        );
    }

    // Tapping the background hides the soft keyboard
    @OnClick(R.id.linear_layout)
    void linearLayout() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With nothing focused, a new detached View supplies a null window token, and the hide
        // call then has no effect.
        if (view == null) {
            view = new View(this);
        }
        assert imm != null;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
