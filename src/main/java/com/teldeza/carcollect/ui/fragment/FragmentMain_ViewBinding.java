/*
 * Connects a FragmentMain to its layout's views. Most views are required and stored in fragment
 * fields; llRight, llBanner and tvToday are optional and stay null when the layout lacks them. Six
 * clickable views each get a listener that forwards to the single onClick method, which receives
 * the clicked view. btnNet takes part only in click handling and has no field on the fragment.
 * unbind clears the fields, detaches all six listeners, and throws if called a second time.
 */
package com.teldeza.carcollect.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldeza.carcollect.R;

public class FragmentMain_ViewBinding implements Unbinder {
  private FragmentMain target;

  /**
   * One holder per clickable view lets unbind detach listeners without going through fragment
   * fields it has already nulled; btnNetClickView is the only reference the binding keeps to that
   * view.
   */
  private View btnUploadClickView;

  private View tvLeftClickView;

  private View btnSearchClickView;

  private View btnCollectListClickView;

  private View btnAddSignClickView;

  private View btnNetClickView;

  public FragmentMain_ViewBinding(final FragmentMain target, View source) {
    this.target = target;

    View view;
    // findRequiredView returns a plain View, so the same instance can be cast into the typed field
    // and also receive the listener.
    view = Utils.findRequiredView(source, R.id.btnUpload, "field 'btnUpload' and method 'onClick'");
    target.btnUpload = Utils.castView(view, R.id.btnUpload, "field 'btnUpload'", Button.class);
    btnUploadClickView = view;
    // Every listener calls the same onClick with the clicked view, so the fragment tells buttons
    // apart by that argument; the debouncing base drops repeat clicks until the main thread
    // re-enables it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvNotice = Utils.findRequiredViewAsType(source, R.id.tvNotice, "field 'tvNotice'", TextView.class);
    target.tvHasCollected = Utils.findRequiredViewAsType(source, R.id.tvHasCollected, "field 'tvHasCollected'", TextView.class);
    target.tvTodayInfo = Utils.findRequiredViewAsType(source, R.id.tvTodayInfo, "field 'tvTodayInfo'", TextView.class);
    target.llCollectInfo = Utils.findRequiredViewAsType(source, R.id.llCollectInfo, "field 'llCollectInfo'", LinearLayout.class);
    target.tvIccid = Utils.findRequiredViewAsType(source, R.id.tvIccid, "field 'tvIccid'", TextView.class);
    target.tvOperator = Utils.findRequiredViewAsType(source, R.id.tvOperator, "field 'tvOperator'", TextView.class);
    target.tvAndroidVersion = Utils.findRequiredViewAsType(source, R.id.tvAndroidVersion, "field 'tvAndroidVersion'", TextView.class);
    target.tvHasNet = Utils.findRequiredViewAsType(source, R.id.tvHasNet, "field 'tvHasNet'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvLeft, "field 'tvLeft' and method 'onClick'");
    target.tvLeft = Utils.castView(view, R.id.tvLeft, "field 'tvLeft'", TextView.class);
    tvLeftClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tvAppVersion, "field 'tvAppVersion'", TextView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    // Optional lookups return null instead of throwing when the id is absent, so the fragment must
    // null-check llRight, llBanner and tvToday before use.
    target.llRight = Utils.findOptionalViewAsType(source, R.id.llRight, "field 'llRight'", LinearLayout.class);
    target.llBanner = Utils.findOptionalViewAsType(source, R.id.llBanner, "field 'llBanner'", LinearLayout.class);
    target.tvToday = Utils.findOptionalViewAsType(source, R.id.tvToday, "field 'tvToday'", TextView.class);
    target.llToday = Utils.findRequiredViewAsType(source, R.id.llToday, "field 'llToday'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSearch, "field 'btnSearch' and method 'onClick'");
    target.btnSearch = Utils.castView(view, R.id.btnSearch, "field 'btnSearch'", Button.class);
    btnSearchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCollectList, "field 'btnCollectList' and method 'onClick'");
    target.btnCollectList = Utils.castView(view, R.id.btnCollectList, "field 'btnCollectList'", Button.class);
    btnCollectListClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAddSign, "field 'btnAddSign' and method 'onClick'");
    target.btnAddSign = Utils.castView(view, R.id.btnAddSign, "field 'btnAddSign'", Button.class);
    btnAddSignClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The description names only the method because no fragment field receives this view; a
    // missing btnNet still throws like the other required lookups.
    view = Utils.findRequiredView(source, R.id.btnNet, "method 'onClick'");
    btnNetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentMain target = this.target;
    // The field is nulled before any clearing, so a repeated call fails at this check rather than
    // touching the already-cleared listeners.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnUpload = null;
    target.tvNotice = null;
    target.tvHasCollected = null;
    target.tvTodayInfo = null;
    target.llCollectInfo = null;
    target.tvIccid = null;
    target.tvOperator = null;
    target.tvAndroidVersion = null;
    target.tvHasNet = null;
    target.tvLeft = null;
    target.tvAppVersion = null;
    target.llContent = null;
    // Optional fields are reset here whether or not their views were found, which is harmless when
    // they were already null.
    target.llRight = null;
    target.llBanner = null;
    target.tvToday = null;
    target.llToday = null;
    target.btnSearch = null;
    target.btnCollectList = null;
    target.btnAddSign = null;

    // Each of the six listeners captured target, so each must be removed for the views to stop
    // referencing the fragment; btnNet is included even though it has no fragment field.
    btnUploadClickView.setOnClickListener(null);
    btnUploadClickView = null;
    tvLeftClickView.setOnClickListener(null);
    tvLeftClickView = null;
    btnSearchClickView.setOnClickListener(null);
    btnSearchClickView = null;
    btnCollectListClickView.setOnClickListener(null);
    btnCollectListClickView = null;
    btnAddSignClickView.setOnClickListener(null);
    btnAddSignClickView = null;
    btnNetClickView.setOnClickListener(null);
    btnNetClickView = null;
  }
}
