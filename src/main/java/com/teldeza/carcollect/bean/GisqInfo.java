/*
 * Holds one weighing record: an RFID, garbage and recycle types, a classification state, a numeric
 * weight and weigh time, the equipment number, a deal number, a file path and a company. The only
 * constructor takes all ten values at once, so every instance starts fully populated. Each field
 * also has a setter for later changes, and nothing is validated.
 */
package com.teldeza.carcollect.bean;

public class GisqInfo {
    private String rfid;
    private String garbageType;
    private String recycleType;
    private String classifyState;
    /**
     * Stored as a double, so decimal weights are binary approximations; for example, 0.1 + 0.2
     * gives 0.30000000000000004. Round before display or comparison.
     */
    private double weight;
    /**
     * A primitive long with no unit fixed in this code, and 0 is a valid value. The reader must
     * know the convention the writer used.
     */
    private long weighTime;
    private String equipNo;
    private String dealNum;
    private String filePath;
    private String company;

    /**
     * There is no no-arg constructor, so every caller must supply all ten values. Strings may
     * still be passed as null, since none are checked.
     */
    public GisqInfo(String rfid, String garbageType, String recycleType, String classifyState, double weight, long weighTime, String equipNo, String dealNum, String filePath, String company) {
        this.rfid = rfid;
        this.garbageType = garbageType;
        this.recycleType = recycleType;
        this.classifyState = classifyState;
        this.weight = weight;
        this.weighTime = weighTime;
        this.equipNo = equipNo;
        this.dealNum = dealNum;
        this.filePath = filePath;
        this.company = company;
    }

    /**
     * The type strings are returned exactly as stored, with no mapping to codes or enums.
     */
    public String getGarbageType() {
        return garbageType;
    }

    public void setGarbageType(String garbageType) {
        this.garbageType = garbageType;
    }

    public String getRecycleType() {
        return recycleType;
    }

    public void setRecycleType(String recycleType) {
        this.recycleType = recycleType;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public String getClassifyState() {
        return classifyState;
    }

    public void setClassifyState(String classifyState) {
        this.classifyState = classifyState;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Overwrites the weight with no range check, so negative or NaN values are kept.
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    public long getWeighTime() {
        return weighTime;
    }

    public void setWeighTime(long weighTime) {
        this.weighTime = weighTime;
    }

    public String getEquipNo() {
        return equipNo;
    }

    public void setEquipNo(String equipNo) {
        this.equipNo = equipNo;
    }

    public String getDealNum() {
        return dealNum;
    }

    public void setDealNum(String dealNum) {
        this.dealNum = dealNum;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
