/*
 * Binds DeleteAccountActivity's back icon and delete button to its deleteBack and deleteAccount
 * methods, and unbind removes both listeners again.
 */
package com.zenvaria.app.roav.fmplayer.account.delete;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvaria.app.roav.fmplayer.R;

public class DeleteAccountActivity_ViewBinding implements Unbinder {
  private DeleteAccountActivity target;

  private View view2131296446;

  private View view2131296369;

  @UiThread
  public DeleteAccountActivity_ViewBinding(DeleteAccountActivity target) {
    // Uses the window's decor view as the tree in which the ids are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeleteAccountActivity_ViewBinding(final DeleteAccountActivity target, View source) {
    this.target = target;

    View view;
    // Throws an exception naming the method when the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.delete_back_iv, "method 'deleteBack'");
    view2131296446 = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a double tap does not trigger the
    // action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete_account, "method 'deleteAccount'");
    view2131296369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteAccount();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296446.setOnClickListener(null);
    view2131296446 = null;
    view2131296369.setOnClickListener(null);
    view2131296369 = null;
  }
}
