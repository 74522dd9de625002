/*
 * Fills one list row per CollectInfo record with name, collect type, weight, rubbish type, put
 * time and points, and stripes the rows by their position in the data list. BaseQuickAdapter
 * inflates the layout id given to the constructor and calls convert for each row it binds. The
 * ViewHolder looks its views up once, so convert only sets text and background.
 */
package com.teldeza.carcollect.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldeza.carcollect.R;
import com.teldeza.carcollect.bean.CollectInfo;
import com.teldeza.carcollect.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CollectAdapter extends BaseQuickAdapter<CollectInfo, CollectAdapter.ViewHolder> {
    public CollectAdapter(int layoutResId, List<CollectInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(ViewHolder helper, CollectInfo item) {
        // Empty or null values are written as blank text, so a recycled row never keeps a value
        // from the item it showed before.
        if (!TextUtils.isEmpty(item.getUsername())) {
            helper.tvName.setText(item.getUsername());
        } else {
            helper.tvName.setText("");
        }
        if (!TextUtils.isEmpty(item.getCollectTypeStr())) {
            helper.tvFlType.setText(item.getCollectTypeStr());
        } else {
            helper.tvFlType.setText("");
        }
        if (!TextUtils.isEmpty(item.getWeight())) {
            helper.tvWeight.setText(item.getWeight());
        } else {
            helper.tvWeight.setText("");
        }
        if (!TextUtils.isEmpty(item.getRubbishTypeStr())) {
            helper.tvType.setText(item.getRubbishTypeStr());
        } else {
            helper.tvType.setText("");
        }
        if (!TextUtils.isEmpty(item.getPuttime())) {
            helper.tvDate.setText(item.getPuttime());
        } else {
            helper.tvDate.setText("");
        }
        if (!TextUtils.isEmpty(item.getPoint())) {
            helper.tvScore.setText(item.getPoint());
        } else {
            helper.tvScore.setText("");
        }
        // indexOf scans the list with equals, so two items that count as equal both get the first
        // one's index and stripe. An item that is not found gives -1, and -1 % 2 is -1, so it
        // takes the white branch. For example, indices 0 and 2 get gray, and 1 and 3 get white.
        int index = getData().indexOf(item);
        LogUtils.e("index----", index + "");
        if (index % 2 == 0) {
            helper.llContent.setBackground(getContext().getResources().getDrawable(R.color.gray_f2f2f2));
        } else {
            helper.llContent.setBackground(getContext().getResources().getDrawable(R.color.white_tran_50));
        }

    }


    /**
     * Finds each row view once when the holder is built. A missing id leaves its field null, and
     * convert would then throw on it.
     */
    class ViewHolder extends BaseViewHolder {
        TextView tvName, tvFlType, tvWeight, tvType, tvDate, tvScore;
        LinearLayout llContent;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvFlType = (TextView) view.findViewById(R.id.tvFlType);
            tvWeight = (TextView) view.findViewById(R.id.tvWeight);
            tvType = (TextView) view.findViewById(R.id.tvType);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvScore = (TextView) view.findViewById(R.id.tvScore);

            llContent = (LinearLayout) view.findViewById(R.id.llContent);
        }
    }
}
