/*
 * Pages a list of rubbish-item groups in a ViewPager, one page per group with one row per item. In
 * each row the user types a count, sees the points it earns, and can ask for a photo. Each row's
 * text watcher writes the count and the rounded score back into its RubbishItem and then calls
 * updateScore, so the listener can total the scores from the shared list. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page from the current items, for example
 * after a photo path is stored.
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

public class PoisonousAdapter extends PagerAdapter {
    private Context context;
    /**
     * The outer list holds the pages and each inner list holds that page's rows. The RubbishItem
     * objects are changed in place by the row watchers.
     */
    private List<List<RubbishItem>> list;
    private OnPoisonousCameraListener listener;

    public PoisonousAdapter(Context context, List<List<RubbishItem>> list, OnPoisonousCameraListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    public interface OnPoisonousCameraListener {
        /**
         * 摄像头点击事件
         */
        void cameraClick(int index);

        /**
         * 更新积分
         */
        void updateScore();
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
        // Inflated with no parent, so the page is attached only when container.addView runs at the
        // end.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_poisonous_viewpager_item,
                null);
        View pageView;
        List<RubbishItem> itemList = list.get(position);
        for (int i = 0; i < itemList.size(); i++) {
            final int index = i;
            final RubbishItem info = itemList.get(index);
            pageView = LayoutInflater.from(context).inflate(R.layout.layout_poisonous_listitem,
                    null);
            // Zero height with weight 1 gives every row an equal share of the page's length along
            // a vertical LinearLayout; for example, four rows each get a quarter.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f);
            ImageView ivImg = (ImageView) pageView.findViewById(R.id.ivImg);
            TextView tvName = (TextView) pageView.findViewById(R.id.tvName);
            final EditText edtNum = (EditText) pageView.findViewById(R.id.edtNum);
            ImageView ivPhoto = (ImageView) pageView.findViewById(R.id.ivPhoto);
            final TextView tvScore = (TextView) pageView.findViewById(R.id.tvScore);
            Button btnCamera = (Button) pageView.findViewById(R.id.btnCamera);
            //把照片的tag设为来自哪个viewpager
            ivPhoto.setTag(R.id.iv_img, position);
            //设置初始照片
            if (!TextUtils.isEmpty(info.getImgPath())) {
                Glide.with(context)
                        .load(Uri.parse("file://" + list.get(position).get(index).getImgPath()))
                        .transform(new MultiTransformation<Bitmap>(new CenterCrop()))
                        .into(ivPhoto);
            }
            //设置初始积分
            if (info.getCurrentScore() != 0) {
                tvScore.setText(info.getCurrentScore() + "分");
            }
            //设置初始num
            if (info.getNum() != 0) {
                // The count is stored as a float, and the cast drops any fraction, so 2.7 shows as
                // 2.
                edtNum.setText((int) info.getNum() + "");
            }
            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback gets only the row index within this page, not the page
                    // position.
                    listener.cameraClick(index);
                }
            });

            // The watcher is added after the initial setText, so filling in the stored count does
            // not fire it.
            edtNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The text is parsed as an int and the rounded result shown as a float. For
                    // example, 3 with an item score of 1.5 gives 4.5, which rounds to 5 and shows
                    // as "5.0分". Empty text leaves the shown score unchanged here.
                    if (!TextUtils.isEmpty(s.toString())) {
                        int num = Integer.parseInt(s.toString());
                        float score = Math.round(Float.valueOf(num) * info.getScore());
                        tvScore.setText(score + "分");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the count as a float and the rounded int score, e.g. 3 × 1.5 stores
                    // 5. Clearing the field sets the count and the score to 0 and shows "0分".
                    if (!TextUtils.isEmpty(edtNum.getText().toString())) {
                        // The same text is parsed as a float for the stored count and as an int
                        // for the score.
                        info.setNum(Float.parseFloat(edtNum.getText().toString()));
                        int num = Integer.parseInt(edtNum.getText().toString());
                        int score = Math.round(Float.valueOf(num) * info.getScore());
                        info.setCurrentScore(score);
                    } else {
                        info.setNum(0);
                        info.setCurrentScore(0);
                        tvScore.setText("0" + "分");
                    }
                    // Called after every edit, including clearing the field, so the listener's
                    // total follows each change.
                    listener.updateScore();
                }
            });
            pageView.setLayoutParams(params);
            Glide.with(context).load(list.get(position).get(index).getImg()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivImg);

            tvName.setText(list.get(position).get(index).getTypeName());
            linearLayout.addView(pageView);
        }
        container.addView(linearLayout);
        return linearLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page root that instantiateItem returned as its key.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes ViewPager drop and re-create each page on notifyDataSetChanged, so
        // pages always reflect the current items.
        View view = (View) object;
        return POSITION_NONE;
    }

}
