/*
 * Pages groups of recoverable rubbish items in a ViewPager, one page per group and one row per
 * item showing its weight, photo and score. The weight field is disabled, so rows only display
 * values. Changes go out through three callbacks for the camera, weigh and plus buttons, each
 * given only the row index within its page. To show new values, the shared RubbishItem objects
 * must be updated and notifyDataSetChanged called; because getItemPosition returns POSITION_NONE,
 * that call rebuilds every page.
 */
package com.teldeza.carcollect.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.teldeza.carcollect.R;
import com.teldeza.carcollect.bean.RubbishItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

public class RecoverableAdapter extends PagerAdapter {
    private Context context;
    /**
     * The outer list holds the pages and each inner list holds that page's rows, read fresh each
     * time a page is built.
     */
    private List<List<RubbishItem>> list;
    private OnRecoverableCameraAndWeightListener listener;

    public RecoverableAdapter(Context context, List<List<RubbishItem>> list, OnRecoverableCameraAndWeightListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    public interface OnRecoverableCameraAndWeightListener {
        /**
         * 摄像头点击事件
         */
        void cameraRecoverablClick(int index);

        /**
         * 称重点击事件
         */
        void getWeightRecoverClick(int index);

        /**
         * 加号点击事件
         */
        void getAddRecoverClick(int index);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Uses the same page container layout as the poisonous pager; only the row layout differs.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_poisonous_viewpager_item,
                null);
        View pageView;
        List<RubbishItem> itemList = list.get(position);
        for (int i = 0; i < itemList.size(); i++) {
            final int index = i;
            final RubbishItem info = itemList.get(index);
            pageView = LayoutInflater.from(context).inflate(R.layout.layout_recoverable_listitem,
                    null);
            // Zero height with weight 1 shares the page's length equally among its rows along a
            // vertical LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f);
            ImageView ivImg = (ImageView) pageView.findViewById(R.id.ivImg);
            TextView tvName = (TextView) pageView.findViewById(R.id.tvName);
            final EditText edtNum = (EditText) pageView.findViewById(R.id.edtNum);
            TextView tvScore = (TextView) pageView.findViewById(R.id.tvScore);
            Button btnCamera = (Button) pageView.findViewById(R.id.btnCamera);
            //照片
            ImageView ivPhoto = (ImageView) pageView.findViewById(R.id.ivPhoto);
            //称重事件
            Button btnGetWeight = (Button) pageView.findViewById(R.id.btnGetWeight);
            //加号事件
            ImageButton ibtnAdd = (ImageButton) pageView.findViewById(R.id.ibtnAdd);
            //把照片的tag设为来自哪个viewpager
            ivPhoto.setTag(R.id.iv_img, position);
            //设置初始重量
            if (info.getWeight() != 0) {
                edtNum.setText((int) info.getWeight() + "");
            }
            // Disabled so the weight cannot be typed; it changes only through the items and a
            // rebuild.
            edtNum.setEnabled(false);
            //设置初始照片
            if (!TextUtils.isEmpty(info.getImgPath())) {
                Glide.with(context)
                        .load(Uri.parse("file://" + list.get(position).get(index).getImgPath()))
                        .transform(new MultiTransformation<Bitmap>(new CenterCrop()))
                        .into(ivPhoto);
            }
            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the three callbacks receives the row index only, not the page
                    // position.
                    listener.cameraRecoverablClick(index);
                }
            });

            //称重点击
            btnGetWeight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.getWeightRecoverClick(index);
                }
            });

            //重量变化
            edtNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            //加号按钮事件
            ibtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.getAddRecoverClick(index);
                }
            });

            // The score is always written, so a zero score shows "0分".
            tvScore.setText(info.getCurrentScore() + "分");
            pageView.setLayoutParams(params);
            // The item's icon is cached on disk in both source and transformed form.
            Glide.with(context).load(list.get(position).get(index).getImg())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivImg);

            tvName.setText(list.get(position).get(index).getTypeName());
            linearLayout.addView(pageView);
        }
        container.addView(linearLayout);
        return linearLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every page be re-created on notifyDataSetChanged, so new weights,
        // photos and scores appear.
        return POSITION_NONE;
    }

}
