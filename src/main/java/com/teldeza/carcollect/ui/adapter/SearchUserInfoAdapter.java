/*
 * Shows one row per SqlUserInfo from a user search, with name, address, card id, building, unit
 * and a card-type label. BaseQuickAdapter inflates the layout id passed in and calls convert for
 * each row it binds. The ViewHolder finds its six text views once, so convert only sets text.
 */
package com.teldeza.carcollect.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teldeza.carcollect.R;
import com.teldeza.carcollect.bean.SqlUserInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class SearchUserInfoAdapter extends BaseQuickAdapter<SqlUserInfo, SearchUserInfoAdapter.ViewHolder> {
    public SearchUserInfoAdapter(int layoutResId, List<SqlUserInfo> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(ViewHolder helper, SqlUserInfo item) {
        // Empty values are shown blank, so a recycled row keeps nothing of the user it showed before.
        if (!TextUtils.isEmpty(item.getUsername())) {
            helper.tvName.setText(item.getUsername());
        } else {
            helper.tvName.setText("");
        }
        if (!TextUtils.isEmpty(item.getAddress())) {
            helper.tvAddress.setText(item.getAddress());
        } else {
            helper.tvAddress.setText("");
        }
        if (!TextUtils.isEmpty(item.getCardId())) {
            helper.tvCard.setText(item.getCardId());
        } else {
            helper.tvCard.setText("");
        }
        // Building and unit are written without an empty check, each followed by its suffix; for
        // example, 3 gives "3 栋/组".
        helper.tvBuild.setText(item.getBuild() + " 栋/组");
        helper.tvUnit.setText(item.getUnit() + " 单元");
        // Card types 1–3 map to labels. Any other value shows no label.
        switch (item.getCardType()) {
            case 1:
                helper.tvType.setText("易腐卡");
                break;
            case 2:
                helper.tvType.setText("积分卡");
                break;
            case 3:
                helper.tvType.setText("其他卡");
                break;
            default:
                helper.tvType.setText("");
                break;
        }
    }

    /**
     * Public and built from the row view, so each of the six text views is looked up only once per
     * holder.
     */
    public class ViewHolder extends BaseViewHolder {
        TextView tvName, tvAddress, tvCard, tvType, tvBuild, tvUnit;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            tvCard = (TextView) view.findViewById(R.id.tvCard);

            tvType = (TextView) view.findViewById(R.id.tvType);
            tvBuild = (TextView) view.findViewById(R.id.tvBuild);
            tvUnit = (TextView) view.findViewById(R.id.tvUnit);
        }
    }
}
