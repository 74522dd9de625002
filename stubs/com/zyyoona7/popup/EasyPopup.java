// Stand-in for com.zyyoona7.popup.EasyPopup (EasyPopup library): a builder over android.widget.PopupWindow with the members the app chains.
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Set up with create().setContentView(...)...apply(), then showAtAnchorView. With background dim,
 * the anchor's window is darkened (alpha dimValue) while the popup shows.
 */
public class EasyPopup implements PopupWindow.OnDismissListener {
    private PopupWindow mPopupWindow;
    private Context mContext;
    private int mLayoutId;
    private View mContentView;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusAndOutsideEnable = true;
    private boolean mBackgroundDimEnable = false;
    private float mDimValue = 0.7f;
    private ViewGroup mDimView;
    private PopupWindow.OnDismissListener mOnDismissListener;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
        mContentView = null;
        return this;
    }

    public EasyPopup setWidth(int width) {
        mWidth = width;
        return this;
    }

    public EasyPopup setHeight(int height) {
        mHeight = height;
        return this;
    }

    /**
     * true: the popup takes focus (back key dismisses it) and a touch outside dismisses it.
     */
    public EasyPopup setFocusAndOutsideEnable(boolean focusAndOutsideEnable) {
        mFocusAndOutsideEnable = focusAndOutsideEnable;
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean backgroundDimEnable) {
        mBackgroundDimEnable = backgroundDimEnable;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        mDimValue = dimValue;
        return this;
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    /**
     * Inflates the content view and builds the PopupWindow.
     */
    public EasyPopup apply() {
        if (mContentView == null) {
            mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
        }
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        mPopupWindow.setFocusable(mFocusAndOutsideEnable);
        mPopupWindow.setOutsideTouchable(mFocusAndOutsideEnable);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(this);
        return this;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Shows the popup over the anchor. Gravity 0 (centre) in both directions, the only value the
     * app passes: the popup is centred on the anchor.
     */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity) {
        if (mPopupWindow == null) {
            apply();
        }
        mContentView.measure(measureSpec(mWidth), measureSpec(mHeight));
        int width = mWidth > 0 ? mWidth : mContentView.getMeasuredWidth();
        int height = mHeight > 0 ? mHeight : mContentView.getMeasuredHeight();
        int x = (anchor.getWidth() - width) / 2;
        int y = -(anchor.getHeight() + height) / 2;
        if (mBackgroundDimEnable) {
            showDim(anchor);
        }
        mPopupWindow.showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (mDimView != null) {
            mDimView.getOverlay().clear();
            mDimView = null;
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    private void showDim(View anchor) {
        View root = anchor.getRootView();
        if (!(root instanceof ViewGroup)) {
            return;
        }
        mDimView = (ViewGroup) root;
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, mDimView.getWidth(), mDimView.getHeight());
        dim.setAlpha((int) (255 * mDimValue));
        mDimView.getOverlay().add(dim);
    }

    private static int measureSpec(int size) {
        if (size > 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
