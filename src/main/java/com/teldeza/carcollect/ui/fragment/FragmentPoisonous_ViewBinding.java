/*
 * Binds a FragmentPoisonous to its layout: it stores two ViewStub references plus header, title,
 * content and parent containers in the fragment's fields, and routes clicks on tvLeft to the
 * fragment's onClick. unbind clears those fields and the listener, and throws if the binding was
 * already released.
 */
package com.teldeza.carcollect.ui.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldeza.carcollect.R;

public class FragmentPoisonous_ViewBinding implements Unbinder {
  private FragmentPoisonous target;

  private View tvLeftClickView;

  public FragmentPoisonous_ViewBinding(final FragmentPoisonous target, View source) {
    this.target = target;

    View view;
    // Stored as ViewStub; once a stub is inflated it removes itself from the hierarchy, so these
    // fields keep pointing at the stub object rather than the inflated content.
    target.vsRecoverable = Utils.findRequiredViewAsType(source, R.id.vsRecoverable, "field 'vsRecoverable'", ViewStub.class);
    target.vsPsisonous = Utils.findRequiredViewAsType(source, R.id.vsPsisonous, "field 'vsPsisonous'", ViewStub.class);
    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rlHeader, "field 'rlHeader'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tvLeft, "field 'tvLeft' and method 'onClick'");
    target.tvLeft = Utils.castView(view, R.id.tvLeft, "field 'tvLeft'", TextView.class);
    tvLeftClickView = view;
    // The listener captures target, so unbind must remove it for the view to stop referencing the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.llGatherContent = Utils.findRequiredViewAsType(source, R.id.llGatherContent, "field 'llGatherContent'", LinearLayout.class);
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rlParent, "field 'rlParent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FragmentPoisonous target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling before the fields are cleared makes a repeated call fail at the check above.
    this.target = null;

    target.vsRecoverable = null;
    target.vsPsisonous = null;
    target.rlHeader = null;
    target.tvLeft = null;
    target.tvTitle = null;
    target.llGatherContent = null;
    target.rlParent = null;

    tvLeftClickView.setOnClickListener(null);
    tvLeftClickView = null;
  }
}
