/*
 * Drives the account sign-up screen: the user types an email and password, and the submit button
 * hands both to the presenter, which validates them and reports problems back through showError.
 * Text watchers keep the submit button enabled only while both fields hold text, and they hide the
 * error line on any edit. A second watcher restores the normal password colour after a
 * showPasswordTip warning. The password clear icon follows both the text and the focus, and
 * tapping the background layout dismisses the keyboard. The presenter comes from createPresenter
 * and is told to tear down in onDestroy.
 */
package com.zenvaria.app.roav.fmplayer.account.register;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.AutoPwdEditText;
import com.nortetia.roav.widget.edittext.TextWatcherAdapter;

public class SignUpActivity extends BaseRoavVivaMVPActivity<ISignUpPresenter> implements ISignUpView {
    private final static int REQUEST_CODE_ACCOUNTS_PERMISSION = 100;
    @BindView(R.id.sign_up_email_input)
    AutoClearEditText mEmailInput;
    @BindView(R.id.sign_up_password_input)
    AutoPwdEditText mPasswordInput;
    @BindView(R.id.sign_up_password_delete)
    ImageView mPasswordClearIcon;
    @BindView(R.id.sign_up_submit)
    Button mSignUpButton;
    @BindView(R.id.sign_up_error_msg)
    TextView mErrorTip;
    @BindView(R.id.relative_layout)
    RelativeLayout relativeLayout;
    private TextWatcher mSignUpStateWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            mSignUpButton.setEnabled(!getEmail().isEmpty() && !getPassword().isEmpty());
            hideError();
        }
    };
    /**
     * Attached only to the password field; it undoes the warning colour set by showPasswordTip as
     * soon as the user edits, then refreshes the clear icon.
     */
    private TextWatcher mPasswordWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            mPasswordInput.setTextColor(getResources().getColor(R.color.account_input));
            updatePasswordClearIconState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_create_h);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skips teardown when no presenter was attached; otherwise destroyData runs the
        // presenter's destroy once the screen is gone.
        if (presenter != null) {
            presenter.destroyData();
        }
    }

    private void initView() {
        mEmailInput.setIcon(R.drawable.delete);
        mEmailInput.addTextChangedListener(mSignUpStateWatcher);

        mPasswordInput.setPlainIcon(R.drawable.no_visible);
        mPasswordInput.setCipherIcon(R.drawable.visible);
        mPasswordInput.addTextChangedListener(mSignUpStateWatcher);
        // The password field carries both watchers: the shared one for button and error state,
        // this one for colour and the clear icon.
        mPasswordInput.addTextChangedListener(mPasswordWatcher);

        // Focus changes also update the clear icon, because it shows only while the field is
        // focused and non-empty.
        mPasswordInput.setOnFocusChangeListener((v, hasFocus) -> {
            updatePasswordClearIconState();
        });
        // Masked text with suggestions turned off, so typed characters are hidden and the keyboard
        // offers no completions for them.
        mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_sign_up;
    }

    @Override
    public ISignUpPresenter createPresenter() {
        return new SignUpPresenter(this);
    }

    @Override
    public void showError(String msg) {
        mErrorTip.setVisibility(View.VISIBLE);
        mErrorTip.setText(msg);
    }

    @OnClick(R.id.account_back_iv)
    void accountBack() {
        finish();
    }

    @OnClick(R.id.sign_up_submit)
    void signUp() {
        // This screen always passes null as the username; the presenter forwards it unchanged into
        // the request body.
        presenter.signUp(getEmail(), getPassword(), null);
    }

    @OnClick(R.id.sign_up_password_delete)
    void clearPassword() {
        // Clearing the text fires both watchers, which disables the button and hides the clear
        // icon.
        mPasswordInput.setText(null);
    }

    private void hideError() {
        // INVISIBLE rather than GONE keeps the error line's space reserved, so the layout does not
        // shift as errors come and go.
        mErrorTip.setVisibility(View.INVISIBLE);
    }

    private String getEmail() {
        return mEmailInput.getText().toString();
    }

    private String getPassword() {
        return mPasswordInput.getText().toString();
    }

    private void updatePasswordClearIconState() {
        // For example, the password "abc" with focus on the email field gives INVISIBLE.
        mPasswordClearIcon.setVisibility(!getPassword().isEmpty() && mPasswordInput.isFocused() ?
                View.VISIBLE :
                View.INVISIBLE);
    }

    @Override
    public void showPasswordTip() {
        mPasswordInput.setTextColor(getResources().getColor(R.color.account_warning));
    }

    @OnClick(R.id.relative_layout)
    void relativeLayout() {
        // Tapping outside the inputs dismisses the keyboard; when nothing has focus, a throwaway
        // View stands in so there is still a view to ask for a window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        assert imm != null;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
    }
}
