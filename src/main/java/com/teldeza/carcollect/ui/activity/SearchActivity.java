/*
 * Lets the user filter locally stored user records by village, building/group, unit and a name
 * fragment, then hands the chosen record to EventBus subscribers. initViews builds the screen, and
 * setSpinner fills the three spinners from JSON lists kept in preferences, storing the parsed
 * lists in fields. Every spinner selection and every text change calls selectedInfos. It reads
 * those lists and the three selected positions, builds a greenDAO query and replaces the adapter's
 * data with the result. Tapping a result posts it as a SEARCH_USER_INFO MessageEvent and closes
 * the screen.
 */
package com.teldeza.carcollect.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldeza.carcollect.App;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.appmanager.AppManager;
import com.teldeza.carcollect.bean.MessageEvent;
import com.teldeza.carcollect.bean.SqlUserInfo;
import com.teldeza.carcollect.bean.Village;
import com.teldeza.carcollect.greendao.SqlUserInfoDao;
import com.teldeza.carcollect.ui.BaseAppCompatActivity;
import com.teldeza.carcollect.ui.adapter.SearchUserInfoAdapter;
import com.teldeza.carcollect.util.PreferencesUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

public class SearchActivity extends BaseAppCompatActivity {
    @BindView(R.id.spVillage)
    Spinner spVillage;
    @BindView(R.id.spBuild)
    Spinner spBuild;
    @BindView(R.id.spUnit)
    Spinner spUnit;
    @BindView(R.id.edtSearch)
    EditText edtSearch;
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.tvLeft)
    TextView tvLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * Shows the query results; it is created over the initially empty list and receives a fresh
     * list on each query through setNewInstance.
     */
    private SearchUserInfoAdapter adapter;
    private List<SqlUserInfo> list = new ArrayList<>();
    /**
     * Parsed in setSpinner with a placeholder inserted at index 0, so a spinner position is also
     * an index into its list. They stay null when the stored JSON can't be parsed, and
     * selectedInfos then refuses to query.
     */
    List<Village> estateList;
    List<Long> buildList;
    List<Long> unitList;
    /**
     * Selected spinner positions. 0 is the placeholder entry, meaning no filter on that column,
     * and it is also the default before any selection arrives.
     */
    int villagePosition;
    int buildPosition;
    int unitPosition;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        tvLeft.setText("返回");
        tvTitle.setText("搜索");
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.fanhui), null, null, null);
        tvLeft.setCompoundDrawablePadding(10);

        //把状态栏设置成透明并保留半透明颜色
        StatusBarUtil.setTranslucentForImageViewInFragment(SearchActivity.this, 50, null);

        adapter = new SearchUserInfoAdapter(R.layout.layout_searchuserinfo_item, list);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        //添加ItemDecoration
        rvContent.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvContent.setAdapter(adapter);


        // The clicked record is posted on the default EventBus, and the screen closes right after,
        // so the chosen record reaches the rest of the app only through that event.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                SqlUserInfo item = (SqlUserInfo) adapter.getData().get(position);
                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.SEARCH_USER_INFO, item));
                AppManager.getAppManager().finishActivity();
            }
        });

        setTouchListener(llContent);
        setSpinner();

        // Requeries on every edit, so the results follow the typing one character at a time.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectedInfos();//查询用户信息
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Next action hides the keyboard; returning false leaves the IME's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyboard(edtSearch.getWindowToken(), SearchActivity.this);
                }
                return false;
            }
        });

    }

    /**
     * 用户信息筛选
     */
    private void selectedInfos() {
        // The three lists are set only after setSpinner has parsed them. If any parse gave null,
        // indexing into it below would fail, so the method stops with a toast instead.
        if (estateList == null || buildList == null || unitList == null) {
            showToast("用户信息获取失败，请稍后再试");
            return;
        }

        // Each where call adds a condition joined with AND, so the filters narrow together.
        // Example: village position 2, build position 0, unit position 1 and text "li" give
        // EstateId = estateList[2]'s value AND Unit = unitList[1] AND Username LIKE '%li%'.
        QueryBuilder<SqlUserInfo> builder = App.getInstance().getDaoSession().getSqlUserInfoDao().queryBuilder();

        //根据小区查询
        if (villagePosition != 0)
            builder.where(SqlUserInfoDao.Properties.EstateId.eq(estateList.get(villagePosition).getValue()));
        //根据栋/组查询
        if (buildPosition != 0)
            builder.where(SqlUserInfoDao.Properties.Build.eq(buildList.get(buildPosition)));
        //根据单元查询
        if (unitPosition != 0)
            builder.where(SqlUserInfoDao.Properties.Unit.eq(unitList.get(unitPosition)));
        //根据用户名查询
        builder.where(SqlUserInfoDao.Properties.Username.like("%" + edtSearch.getText().toString() + "%"));

        // The name condition above is added on every query. With empty text the pattern is '%%',
        // which in SQL matches any non-null username, so only the spinner filters apply.
        // builder.list() runs the query synchronously on the calling thread, here the UI thread.
        adapter.setNewInstance(builder.list());
    }

    private void setSpinner() {
        String estateJson = (String) PreferencesUtil.getInstance().getParam("estateList", "");//取出数据
        Gson gson = new Gson();
        estateList = gson.fromJson(estateJson, new TypeToken<List<Village>>() {
        }.getType());
        // Returning here leaves the building and unit spinners unfilled and their lists null, so
        // no search can run until the screen is opened again with valid data.
        if (estateList == null) {
            showToast("用户信息获取失败，请稍后再试");
            return;
        }
        // A Village carrying only a name is prepended as the "all" entry. Its value is never read,
        // because position 0 skips the estate filter.
        Village village = new Village();
        village.setName("全部");
        estateList.add(0, village);
        List<String> villageList = new ArrayList<>();

        // Names are copied in the same order, so a spinner position maps straight to an index in
        // estateList.
        for (int i = 0; i < estateList.size(); i++) {
            villageList.add(estateList.get(i).getName());
        }

        ArrayAdapter<String> villageAdapter = new ArrayAdapter<>(SearchActivity.this, R.layout.layout_spinner_item, villageList);
        villageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spVillage.setAdapter(villageAdapter);
        spVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            /***
             * Spinner的值发生改变后触发的事件
             */
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The position is stored before querying because selectedInfos reads the fields,
                // not the spinner.
                villagePosition = position;
                selectedInfos();//查询用户信息
            }

            /***
             * 什么也没选中时发生的事件，一般没使用
             */
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        String buildJson = (String) PreferencesUtil.getInstance().getParam("buildList", "");//取出数据
        buildList = gson.fromJson(buildJson, new TypeToken<List<Long>>() {
        }.getType());
        if (buildList == null) {
            showToast("栋/组数据获取失败");
            return;
        }
        List<String> buildNames = new ArrayList<>();
        //首项为“全部”占位
        buildList.add(0, Long.valueOf(-1L));
        // With stored builds [0, 3, 5] the list becomes [-1, 0, 3, 5] and the labels become
        // "全部栋/组", "无栋/组", "3  栋/组", "5  栋/组"; picking position 3 filters Build = 5. The -1 is
        // never queried because position 0 skips that filter.
        for (int i = 0; i < buildList.size(); i++) {
            // buildList.get(i) is a Long, and comparing it with the int literal unboxes it, so the
            // next branch is a numeric test for a stored 0, which is labelled as having no
            // building/group.
            if (i == 0) {
                buildNames.add("全部栋/组");
            } else if (buildList.get(i) == 0) {
                buildNames.add("无栋/组");
            } else {
                buildNames.add(buildList.get(i) + "  栋/组");
            }
        }

        ArrayAdapter<String> buildAdapter = new ArrayAdapter<>(SearchActivity.this, R.layout.layout_spinner_item, buildNames);
        buildAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBuild.setAdapter(buildAdapter);
        spBuild.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            /***
             * Spinner的值发生改变后触发的事件
             */
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                buildPosition = position;
                selectedInfos();
            }

            /***
             * 什么也没选中时发生的事件，一般没使用
             */
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        String unitJson = (String) PreferencesUtil.getInstance().getParam("unitList", "");//取出数据
        unitList = gson.fromJson(unitJson, new TypeToken<List<Long>>() {
        }.getType());
        // Same early return as for the other lists; on failure unitList stays null and every
        // search stops at the null check.
        if (unitList == null) {
            showToast("单元获取失败");
            return;
        }
      /*=============================================
            单元分布
	 =============================================*/
        unitList.add(0, Long.valueOf(-1L));
        List<String> unitNames = new ArrayList<>();
        // Labels follow the building scheme: index 0 is the "all" entry, a stored 0 reads as no
        // unit, and any other value is the number followed by the unit word.
        for (int i = 0; i < unitList.size(); i++) {
            if (i == 0) {
                unitNames.add("全部单元");
            } else if (unitList.get(i) == 0) {
                unitNames.add("无单元");
            } else {
                unitNames.add(unitList.get(i) + "  单元");
            }
        }

        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(SearchActivity.this, R.layout.layout_spinner_item, unitNames);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUnit.setAdapter(unitAdapter);
        spUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            /***
             * Spinner的值发生改变后触发的事件
             */
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                unitPosition = position;
                selectedInfos();//查询用户信息
            }

            /***
             * 什么也没选中时发生的事件，一般没使用
             */
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }
}
