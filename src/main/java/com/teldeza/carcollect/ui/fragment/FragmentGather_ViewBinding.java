/*
 * Wires a FragmentGather instance to the views of an inflated layout. The constructor looks up
 * each view by id in source, casts it to the expected type, stores it in the matching fragment
 * field, and attaches a click listener to tvLeft that forwards to the fragment's onClick. unbind
 * reverses this by clearing every field and detaching the listener, and it may run only once per
 * binding.
 */
package com.teldeza.carcollect.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldeza.carcollect.R;

public class FragmentGather_ViewBinding implements Unbinder {
  /**
   * Set to null at the start of unbind; a null value marks this binding as already released.
   */
  private FragmentGather target;

  /**
   * Kept apart from target.tvLeft so that unbind can still remove the listener after the
   * fragment's field has been nulled.
   */
  private View tvLeftClickView;

  public FragmentGather_ViewBinding(final FragmentGather target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an IllegalStateException naming the field if the id is absent
    // from source or the view has another type, so a layout mismatch fails here rather than later
    // as a null field.
    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rlHeader, "field 'rlHeader'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tvLeft, "field 'tvLeft' and method 'onClick'");
    target.tvLeft = Utils.castView(view, R.id.tvLeft, "field 'tvLeft'", TextView.class);
    tvLeftClickView = view;
    // The anonymous listener captures target, so the view holds the fragment until unbind detaches
    // it; the debouncing base class drops further clicks until the main thread re-enables it after
    // the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.llGatherContent = Utils.findRequiredViewAsType(source, R.id.llGatherContent, "field 'llGatherContent'", LinearLayout.class);
    target.tvWeight = Utils.findRequiredViewAsType(source, R.id.tvWeight, "field 'tvWeight'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvUploadDate = Utils.findRequiredViewAsType(source, R.id.tvUploadDate, "field 'tvUploadDate'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    target.llButtonContent = Utils.findRequiredViewAsType(source, R.id.llButtonContent, "field 'llButtonContent'", LinearLayout.class);
    target.rlImg = Utils.findRequiredViewAsType(source, R.id.rlImg, "field 'rlImg'", RelativeLayout.class);
    target.ivLoading = Utils.findRequiredViewAsType(source, R.id.ivLoading, "field 'ivLoading'", ImageView.class);
    target.rlLoading = Utils.findRequiredViewAsType(source, R.id.rlLoading, "field 'rlLoading'", RelativeLayout.class);
    target.tvWeightType = Utils.findRequiredViewAsType(source, R.id.tvWeightType, "field 'tvWeightType'", TextView.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
    target.rgClean = Utils.findRequiredViewAsType(source, R.id.rgClean, "field 'rgClean'", RadioGroup.class);
    target.tvQuPi = Utils.findRequiredViewAsType(source, R.id.tvQuPi, "field 'tvQuPi'", TextView.class);
    target.llWeight = Utils.findRequiredViewAsType(source, R.id.llWeight, "field 'llWeight'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Copying to a local and nulling the field first means a second unbind call hits the null
    // check and throws instead of clearing twice.
    FragmentGather target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlHeader = null;
    target.tvLeft = null;
    target.tvTitle = null;
    target.llGatherContent = null;
    target.tvWeight = null;
    target.tvName = null;
    target.tvUploadDate = null;
    target.tvAddress = null;
    target.llButtonContent = null;
    target.rlImg = null;
    target.ivLoading = null;
    target.rlLoading = null;
    target.tvWeightType = null;
    target.tvScore = null;
    target.rgClean = null;
    target.tvQuPi = null;
    target.llWeight = null;

    // Removing the listener releases the view's reference to the fragment held through the
    // captured target.
    tvLeftClickView.setOnClickListener(null);
    tvLeftClickView = null;
  }
}
