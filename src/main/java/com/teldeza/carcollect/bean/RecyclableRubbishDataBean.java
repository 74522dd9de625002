/*
 * Holds a list of rubbish entries, each with a name, weight, point value, unit, image path and id.
 */
package com.teldeza.carcollect.bean;

import java.util.List;

/**
 * Description: 垃圾分类详细数据
 */
public class RecyclableRubbishDataBean {

    /**
     * get后台返回的数据结构
     */
    public List<DataBean> data;

    /**
     * Static nested, so an entry can be built without an enclosing RecyclableRubbishDataBean
     * instance.
     */
    public static class DataBean {
        //垃圾数据
        public String name;
        /**
         * Public String fields with no accessors, so numbers stay unparsed and may be null.
         */
        public String weight;
        public String point;
        public String unit;
        public String imgpath;
        public String id;

        public DataBean(String name, String weight, String point, String unit, String imgpath, String id) {
            this.name = name;
            this.weight = weight;
            this.point = point;
            this.unit = unit;
            this.imgpath = imgpath;
            this.id = id;
        }
    }
}
