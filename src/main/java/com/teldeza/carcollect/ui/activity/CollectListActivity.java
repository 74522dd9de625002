/*
 * Shows a paged list of records collected by this device between a start and end date, with
 * household and record totals above it. initViews sets up the list and both date fields, then
 * fetches page 1. Search, pull-to-refresh and load-more all call getCollectList, which builds a
 * signed request from the date fields and the paging fields. Replies arrive in onSuccess, onFaild
 * or onError, keyed by the request path. pageNum and hasNext are shared between the request side
 * and these callbacks, so page 1 replaces the rows and later pages append to them. Tapping a row
 * opens a popup with that record's image.
 */
package com.teldeza.carcollect.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldeza.carcollect.R;
import com.teldeza.carcollect.appmanager.AppManager;
import com.teldeza.carcollect.bean.CollectInfo;
import com.teldeza.carcollect.ui.BaseAppCompatActivity;
import com.teldeza.carcollect.ui.adapter.CollectAdapter;
import com.teldeza.carcollect.util.SignUtils;
import com.teldeza.carcollect.util.TimeUtils;
import com.teldeza.carcollect.util.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zyyoona7.popup.EasyPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Once initViews registers it, the refresh layout calls onRefresh for pull-down and onLoadMore for
 * pull-up on this activity.
 */
public class CollectListActivity extends BaseAppCompatActivity implements OnRefreshLoadMoreListener {
    @BindView(R.id.tvLeft)
    TextView tvLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvStart)
    TextView tvStart;
    @BindView(R.id.tvEnd)
    TextView tvEnd;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    /**
     * Set only from the size of the last page received. It starts false, so a load-more before any
     * successful reply finishes at once with the no-more-data toast.
     */
    private boolean hasNext;
    /**
     * pageNum is 1-based, and page 1 means the reply replaces the rows while any higher page
     * appends. pageSize is sent with each request and is also the row count that sets hasNext.
     */
    private int pageNum = 1, pageSize = 20;
    @BindView(R.id.llContent)
    LinearLayout llContent;
    private String startTime = "", endTime = "";
    /**
     * Backing list given to the adapter; showCode reads the tapped record from it by position.
     */
    private List<CollectInfo> list = new ArrayList<>();
    private CollectAdapter adapter;
    @BindView(R.id.btnSearch)
    Button btnSearch;
    @BindView(R.id.tvHasCollectedHouse)
    TextView tvHasCollectedHouse;
    @BindView(R.id.tvHasCollectedNum)
    TextView tvHasCollectedNum;
    /**
     * Keeps keys in sorted order. It is reused for every request and cleared first each time.
     */
    private TreeMap<String, String> params = new TreeMap<>();
    /**
     * Replaced by a new popup on every row tap.
     */
    private EasyPopup dialog;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_collectlist);
        ButterKnife.bind(this);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 50, null);
        ButterKnife.bind(this);
        tvLeft.setText("返回");
        tvTitle.setText("收集列表");
        Drawable drawable = getResources().getDrawable(R.drawable.fanhui);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tvLeft.setCompoundDrawablePadding(10);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Both fields default to today's date in yyyy-MM-dd, the same pattern showTimeDialog
        // parses and writes, so the first load covers today only.
        tvStart.setText(TimeUtils.getSysTime("yyyy-MM-dd"));
        tvEnd.setText(TimeUtils.getSysTime("yyyy-MM-dd"));
        // Rows use the collect-list item layout over the list field and slide in from the bottom.
        adapter = new CollectAdapter(R.layout.layout_collectlist_item, list);
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvContent.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                showCode(position);
            }
        });
        // First load; pageNum is still 1, so the reply replaces the rows.
        getCollectList();
    }

    private void showCode(int position) {
        // Builds a new popup that dims the background and is dismissed by touching outside it.
        dialog = EasyPopup.create().setContentView(this, R.layout.layout_img).setFocusAndOutsideEnable(true).setBackgroundDimEnable(true).apply();
        ImageView ivCode = dialog.getContentView().findViewById(R.id.ivCode);
        // Loads the tapped record's image path with Glide, caching it on disk in all forms,
        // center-cropped and then rounded with a 1-pixel corner radius.
        Glide.with(this).load(list.get(position).getImgpath())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(1)))
                .into(ivCode);
        // Shown anchored at llContent with no offset.
        dialog.showAtAnchorView(llContent, 0, 0);

    }

    /**
     * The date fields open a picker for that field, the left text closes this screen through
     * AppManager, and search reloads from the first page.
     */
    @OnClick({R.id.tvStart, R.id.tvEnd, R.id.tvLeft, R.id.btnSearch})
    public void onClick(View view) {
        if (view.getId() == R.id.tvStart) {
            showTimeDialog(tvStart);
        } else if (view.getId() == R.id.tvEnd) {
            showTimeDialog(tvEnd);
        } else if (view.getId() == R.id.tvLeft) {
            AppManager.getAppManager().finishActivity();
        } else if (view.getId() == R.id.btnSearch) {
            // Resetting to 1 makes the reply replace the shown rows instead of appending to them.
            pageNum = 1;
            getCollectList();
        }
    }

    /**
     * Requires both dates or neither: if exactly one field is empty, it shows a toast naming the
     * missing one, ends both indicators as failed and sends nothing. For example, an empty start
     * with a filled end stops at the start-time toast. Both indicators are ended because the call
     * may come from either refresh or load-more.
     */
    private void getCollectList() {
        if (TextUtils.isEmpty(tvStart.getText().toString()) && !TextUtils.isEmpty(tvEnd.getText().toString())) {
            showToast("请填写开始时间");
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            return;
        } else if (TextUtils.isEmpty(tvEnd.getText().toString()) && !TextUtils.isEmpty(tvStart.getText().toString())) {
            showToast("请填写结束时间");
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            return;
        }
        // Cleared so keys from an earlier request do not reach this signature.
        params.clear();
        params.put("startTime", tvStart.getText().toString());
        params.put("endTime", tvEnd.getText().toString());
        // The device serial from Util.getDeviceSN is sent under the key macaddress.
        params.put("macaddress", Util.getDeviceSN(this));
        params.put("pageNum", pageNum + "");
        params.put("pageSize", pageSize + "");
        // The timestamp is added before signing, and the sign goes in only afterwards, so it is
        // computed over every other key but not over itself.
        params.put("time", SignUtils.getTime());
        String sign = SignUtils.getSign(params);
        params.put("sign", sign);
        // This path string is also the flag that onSuccess compares, so the two must stay
        // identical.
        sendHttpRequest("/collect/getCollectDataByEquipId?", params, true);
    }

    /**
     * Opens a year-month-day picker set to the date now in the given field. A pick later than
     * TimeUtils.getToadyMillis() is rejected with a toast and leaves the field unchanged. A valid
     * pick only rewrites the field; no reload happens until search, refresh or load-more.
     */
    private void showTimeDialog(TextView view) {
        TimePickerDialog mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        if (millseconds > TimeUtils.getToadyMillis()) {
                            showToast("选择日期有误");
                        } else {
                            String text = TimeUtils.millis2String(millseconds, new SimpleDateFormat("yyyy-MM-dd"));
                            view.setText(text);
                        }
                    }
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("选择时间")
                .setCyclic(false)
                .setCurrentMillseconds(TimeUtils.string2Millis(view.getText().toString(), new SimpleDateFormat("yyyy-MM-dd")))
                .setThemeColor(getResources().getColor(R.color.green_03A174))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.green_03A174))
                .build();
        mDialogAll.show(getSupportFragmentManager(), "year_month_day");
    }


    @Override
    public void onSuccess(JSONObject jsonObject, final String flag, Map<String, String> params) {
        super.onSuccess(jsonObject, flag, params);
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            if (flag.equals("/collect/getCollectDataByEquipId?")) {
                Gson gson = new Gson();
                List<CollectInfo> datas = gson.fromJson(data.getString("list"), new TypeToken<List<CollectInfo>>() {
                }.getType());
                String houseCount = data.getString("houseCount");
                String totalCount = data.getString("totalCount");
                if (TextUtils.isEmpty(houseCount)){
                    tvHasCollectedHouse.setText("已收集户数：0");
                }else {
                    tvHasCollectedHouse.setText("已收集户数：" + houseCount);
                }
                if (TextUtils.isEmpty(totalCount)){
                    tvHasCollectedNum.setText("已收集条数：0");
                }else {
                    tvHasCollectedNum.setText("已收集条数：" + totalCount);
                }
                // Page 1 ends the refresh and replaces the rows; any later page ends load-more and
                // appends. For example, pageNum 3 adds its rows after those of pages 1 and 2.
                if (pageNum == 1) {
                    refreshLayout.finishRefresh(true);
                    adapter.replaceData(datas);
                } else {
                    refreshLayout.finishLoadMore(true);
                    adapter.addData(datas);
                }
                // a full page means there may be more to load
                if (datas.size() == pageSize) {
                    hasNext = true;
                } else {
                    hasNext = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFaild(JSONObject jsonObject, String flag) {
        super.onFaild(jsonObject, flag);
        refreshLayout.finishLoadMore(false);
        refreshLayout.finishRefresh(false);
        // A failed load-more gives its page back, so the next load-more asks for it again.
        if (pageNum > 1) {
            pageNum--;
        }
    }

    @Override
    public void onError(String error, String flag, Map<String, String> param) {
        super.onError(error, flag, param);
        refreshLayout.finishLoadMore(false);
        refreshLayout.finishRefresh(false);
        if (pageNum > 1) {
            pageNum--;
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // pageNum advances only when another page is expected (a failed request takes it back).
        // Otherwise load-more closes at once with a message.
        if (hasNext) {
            pageNum++;
            getCollectList();
        } else {
            refreshLayout.finishLoadMore(false);
            showToast("已无更多数据");
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageNum = 1;
        getCollectList();
    }
}
