// Stands in for com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener (SmartRefreshLayout 1.x).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
