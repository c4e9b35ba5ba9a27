/*
 * Shows a password-reset screen that collects an email, keeps the submit button enabled only while
 * the field has text, and passes the address to a presenter that checks it and sends it. The
 * presenter made by createPresenter reports problems through showError, and any edit to the field
 * hides that error again. During onCreate the field is prefilled from the launching intent's
 * extra, which fires the text watcher so the button state matches the prefilled text. Tapping the
 * root layout hides the soft keyboard, and onDestroy asks the presenter to release its data.
 */
package com.zenvaria.app.roav.fmplayer.account.retrieve;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.TextWatcherAdapter;

public class RetrievePasswordActivity extends BaseRoavVivaMVPActivity<IRetrievePasswordPresenter> implements IRetrievePasswordView {
    /**
     * Intent extra key read in initView; callers put an email under it to prefill the field.
     */
    public static final String EXTRA_FILL_EMAIL = "email";

    @BindView(R.id.retrieve_password_email_input) AutoClearEditText mEmailInput;
    @BindView(R.id.retrieve_password_submit) Button mNextButton;
    @BindView(R.id.retrieve_password_error_msg) TextView mErrorTip;
    @BindView(R.id.linearLayout)      LinearLayout     linearLayout;
    /**
     * Runs after every edit, including the setText in initView, so an empty field disables submit
     * and an old error disappears as soon as the user types.
     */
    private TextWatcher mButtonStateWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            mNextButton.setEnabled(!getEmail().isEmpty());
            hideError();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_title_retrieve_password_h);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroyData();
        }
    }

    private void initView() {
        mEmailInput.setIcon(R.drawable.delete);
        // The watcher is attached before setText so the prefilled value already sets the button
        // state.
        mEmailInput.addTextChangedListener(mButtonStateWatcher);
        mEmailInput.setText(getIntent().getStringExtra(EXTRA_FILL_EMAIL));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_retrieve_password;
    }

    @Override
    public IRetrievePasswordPresenter createPresenter() {
        return new RetrievePasswordPresenter(this);
    }

    @Override
    public void showError(String msg) {
        // The tip is shown with VISIBLE and hidden with INVISIBLE rather than GONE, so it keeps
        // its space and the layout does not shift as errors come and go.
        mErrorTip.setVisibility(View.VISIBLE);
        mErrorTip.setText(msg);
    }

    @OnClick(R.id.retrieve_password_submit)
    void submitEmail() {
        // Sends the raw field text; format and network checks happen in the presenter.
        presenter.submitEmail(getEmail());
    }

    @OnClick(R.id.retrieve_back_iv)
    void retrieveBack() {
        finish();
    }

    @OnClick(R.id.linearLayout)
    void linearLayoutRe() {
        InputMethodManager intent = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        // When nothing has focus, a new View stands in so the call below still has a view to take
        // a window token from.
        if (view == null) {//避免空指针异常
            view = new View(this);
        }
        assert intent != null;
        intent.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void hideError() {
        mErrorTip.setVisibility(View.INVISIBLE);
    }

    private String getEmail() {
        return mEmailInput.getText().toString();
    }
}
