/*
 * Groups three lists of rubbish items, each read and replaced through its own getter and setter.
 */
package com.teldeza.carcollect.bean;

import java.util.List;

public class UploadInfo {
    /**
     * Package-private and null until set. The setters store the given list reference itself, so
     * later changes to that list are visible through the getters.
     */
    List<RubbishItem> recycleList;
    List<RubbishItem> toxicList;
    List<RubbishItem> quaOrNotlist;

    public List<RubbishItem> getRecycleList() {
        return recycleList;
    }

    public void setRecycleList(List<RubbishItem> recycleList) {
        this.recycleList = recycleList;
    }

    public List<RubbishItem> getToxicList() {
        return toxicList;
    }

    public void setToxicList(List<RubbishItem> toxicList) {
        this.toxicList = toxicList;
    }

    public List<RubbishItem> getQuaOrNotlist() {
        return quaOrNotlist;
    }

    public void setQuaOrNotlist(List<RubbishItem> quaOrNotlist) {
        this.quaOrNotlist = quaOrNotlist;
    }
}
