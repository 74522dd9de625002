/*
 * Returns one 1-based page of a list as a subList view, or null for a null or empty list.
 */
package com.teldeza.carcollect.util;

import java.util.List;

public class PageUtil {
    public static List startPage(List list, Integer pageNum, Integer pageSize) {
        if (list == null) {
            return null;
        }
        if (list.size() == 0) {
            return null;
        }
        //计算数据总数
        Integer total = list.size();
        //计算总页数
        Integer pages = 0;
        // Rounds up, e.g. 25 items at size 10 give 3 pages.
        if (total % pageSize == 0) {
            pages = total / pageSize;
        } else {
            pages = total / pageSize + 1;
        }
        //计算分页起始索引
        Integer start = 0;
        //计算分页截止索引
        Integer end = 0;
        //页码不能超过总页数
        if (pageNum > pages) {
            // Too large a page number is clamped to the last page, e.g. page 5 of 3 gives page 3,
            // items 20 to 24.
            pageNum = pages;
        }
        //判断是否是最后一页，最后一页需要单独处理
        if (!pageNum.equals(pages)) {//不是最后一页，就是说结束索引就是当前页乘以页大小
            // A page number below 1 gives a negative start, which makes subList throw.
            start = (pageNum - 1) * pageSize;
            end = start + pageSize;
        } else { //是最后一页，结束索引就是总条数
            start = (pageNum - 1) * pageSize;
            end = total;
        }

        return list.subList(start, end);
    }
}
