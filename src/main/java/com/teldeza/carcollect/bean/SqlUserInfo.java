/*
 * Holds one resident row. The ten-argument constructor fills every stored field and the
 * no-argument one leaves them all empty, while the setters let code change values before storing
 * or after loading. rubbishType is set separately once the resident is identified.
 */
package com.teldeza.carcollect.bean;

/**
 * 本地住户表（greenDAO，见 SqlUserInfoDao，主键 id）。cardType 1 易腐卡，2 积分卡，3 其他卡。
 * rubbishType 不入库：识别住户后由本机选定（0 易腐，1 其他，2 可回收，3 有毒有害）。
 */
public class SqlUserInfo {
    /**
     * A boxed Long so it can be null, unlike estateId, build and unit, which are primitives and
     * read 0 when unset.
     */
    private Long id;
    private String username;
    private String address;
    private String cardId;
    private String defaultCardId;
    private long estateId;
    private long build;
    private long unit;
    private int cardType;
    private int upType;
    /**
     * MainActivity sends 0 and 1 to the normal collection page and 2 and 3 to the special page;
     * any other value opens neither.
     */
    private int rubbishType;

    /**
     * rubbishType is not a parameter, so an object built here starts at 0, the 易腐 value, until
     * setRubbishType chooses another.
     */
    public SqlUserInfo(Long id, String username, String address, String cardId, String defaultCardId, long estateId, long build, long unit, int cardType, int upType) {
        this.id = id;
        this.username = username;
        this.address = address;
        this.cardId = cardId;
        this.defaultCardId = defaultCardId;
        this.estateId = estateId;
        this.build = build;
        this.unit = unit;
        this.cardType = cardType;
        this.upType = upType;
    }

    /**
     * Leaves every field null or 0.
     */
    public SqlUserInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getDefaultCardId() {
        return defaultCardId;
    }

    public void setDefaultCardId(String defaultCardId) {
        this.defaultCardId = defaultCardId;
    }

    public long getEstateId() {
        return estateId;
    }

    public void setEstateId(long estateId) {
        this.estateId = estateId;
    }

    public long getBuild() {
        return build;
    }

    public void setBuild(long build) {
        this.build = build;
    }

    public long getUnit() {
        return unit;
    }

    public void setUnit(long unit) {
        this.unit = unit;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getUpType() {
        return upType;
    }

    public void setUpType(int upType) {
        this.upType = upType;
    }

    public int getRubbishType() {
        return rubbishType;
    }

    public void setRubbishType(int rubbishType) {
        this.rubbishType = rubbishType;
    }
}
