/*
 * Maps CollectionInfo objects to rows of the COLLECTION_INFO SQLite table for greenDAO's
 * AbstractDao. Three parts share one column order: the ordinals in Properties, the column list in
 * createTable, and the positions used by bindValues and both readEntity methods. Binding uses
 * ordinal plus one and reading uses offset plus ordinal. TIME is the key: getKey, hasKey and
 * readKey read it, and updateKeyAfterInsert writes the rowid SQLite assigns back into it. Adding
 * or moving a column means changing all of these parts together.
 */
package com.teldeza.carcollect.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import com.teldeza.carcollect.bean.CollectionInfo;

/**
 * DAO for table "COLLECTION_INFO": 本地待上传的采集记录（上传失败时保存），主键 time（采集时间毫秒）。
 */
public class CollectionInfoDao extends AbstractDao<CollectionInfo, Long> {

    /**
     * The quoted table name inside createTable and dropTable repeats this string, so a rename must
     * change those too.
     */
    public static final String TABLENAME = "COLLECTION_INFO";

    /**
     * Properties of entity CollectionInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals start at 0 and follow the column order of createTable; a property with ordinal
         * n is bound at statement position n+1 and read at cursor offset+n, e.g. Weight, ordinal
         * 5, is bound at 6 and read at offset+5.
         */
        public final static Property AppVersion = new Property(0, String.class, "appVersion", false, "APP_VERSION");
        public final static Property CollectUserId = new Property(1, String.class, "collectUserId", false, "COLLECT_USER_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property CollectType = new Property(3, String.class, "collectType", false, "COLLECT_TYPE");
        public final static Property Cpu = new Property(4, String.class, "cpu", false, "CPU");
        public final static Property Weight = new Property(5, String.class, "weight", false, "WEIGHT");
        public final static Property EquipId = new Property(6, String.class, "equipId", false, "EQUIP_ID");
        public final static Property Imgpath = new Property(7, String.class, "imgpath", false, "IMGPATH");
        public final static Property Lat = new Property(8, String.class, "lat", false, "LAT");
        public final static Property Lng = new Property(9, String.class, "lng", false, "LNG");
        public final static Property Memory = new Property(10, String.class, "memory", false, "MEMORY");
        public final static Property RubbishType = new Property(11, String.class, "rubbishType", false, "RUBBISH_TYPE");
        /**
         * Time is the only property marked as primary key; as a boxed Long it may be null before
         * the row is inserted.
         */
        public final static Property Time = new Property(12, Long.class, "time", true, "TIME");
        public final static Property SimCard = new Property(13, String.class, "simCard", false, "SIM_CARD");
        public final static Property SimCompanyDesc = new Property(14, String.class, "simCompanyDesc", false, "SIM_COMPANY_DESC");
        public final static Property SystemVersion = new Property(15, String.class, "systemVersion", false, "SYSTEM_VERSION");
        public final static Property FileName = new Property(16, String.class, "fileName", false, "FILE_NAME");
        public final static Property ScreenModel = new Property(17, String.class, "screenModel", false, "SCREEN_MODEL");
        /**
         * ButtonType, ImgId and IfBucketClean are primitives with NOT NULL columns, so they are
         * always written and read without a null check.
         */
        public final static Property ButtonType = new Property(18, int.class, "buttonType", false, "BUTTON_TYPE");
        public final static Property ScreenSize = new Property(19, String.class, "screenSize", false, "SCREEN_SIZE");
        public final static Property Disk = new Property(20, String.class, "disk", false, "DISK");
        public final static Property CardId = new Property(21, String.class, "cardId", false, "CARD_ID");
        public final static Property ImgId = new Property(22, long.class, "imgId", false, "IMG_ID");
        public final static Property SimSignal = new Property(23, String.class, "simSignal", false, "SIM_SIGNAL");
        public final static Property IfBucketClean = new Property(24, int.class, "ifBucketClean", false, "IF_BUCKET_CLEAN");
    }

    /**
     * config carries the table and property metadata greenDAO uses to build statements; daoSession
     * is the session this DAO belongs to.
     */
    public CollectionInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists; with false an existing table makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIME is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid, so
        // a row inserted with TIME left NULL gets a rowid chosen by SQLite as its TIME.
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTION_INFO\" (" + //
                "\"APP_VERSION\" TEXT ," + // 0: appVersion
                "\"COLLECT_USER_ID\" TEXT ," + // 1: collectUserId
                "\"USER_ID\" TEXT ," + // 2: userId
                "\"COLLECT_TYPE\" TEXT ," + // 3: collectType
                "\"CPU\" TEXT ," + // 4: cpu
                "\"WEIGHT\" TEXT ," + // 5: weight
                "\"EQUIP_ID\" TEXT ," + // 6: equipId
                "\"IMGPATH\" TEXT ," + // 7: imgpath
                "\"LAT\" TEXT ," + // 8: lat
                "\"LNG\" TEXT ," + // 9: lng
                "\"MEMORY\" TEXT ," + // 10: memory
                "\"RUBBISH_TYPE\" TEXT ," + // 11: rubbishType
                "\"TIME\" INTEGER PRIMARY KEY ," + // 12: time
                "\"SIM_CARD\" TEXT ," + // 13: simCard
                "\"SIM_COMPANY_DESC\" TEXT ," + // 14: simCompanyDesc
                "\"SYSTEM_VERSION\" TEXT ," + // 15: systemVersion
                "\"FILE_NAME\" TEXT ," + // 16: fileName
                "\"SCREEN_MODEL\" TEXT ," + // 17: screenModel
                "\"BUTTON_TYPE\" INTEGER NOT NULL ," + // 18: buttonType
                "\"SCREEN_SIZE\" TEXT ," + // 19: screenSize
                "\"DISK\" TEXT ," + // 20: disk
                "\"CARD_ID\" TEXT ," + // 21: cardId
                "\"IMG_ID\" INTEGER NOT NULL ," + // 22: imgId
                "\"SIM_SIGNAL\" TEXT ," + // 23: simSignal
                "\"IF_BUCKET_CLEAN\" INTEGER NOT NULL);"); // 24: ifBucketClean
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTION_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectionInfo entity) {
        // Clearing first matters because null fields below are skipped rather than bound: a reused
        // statement would otherwise keep the previous entity's value at that position, while a
        // cleared position is written as NULL.
        stmt.clearBindings();

        // Each String field binds only when non-null, so a null field is stored as NULL in its
        // TEXT column.
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(1, appVersion);
        }

        String collectUserId = entity.getCollectUserId();
        if (collectUserId != null) {
            stmt.bindString(2, collectUserId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String collectType = entity.getCollectType();
        if (collectType != null) {
            stmt.bindString(4, collectType);
        }

        String cpu = entity.getCpu();
        if (cpu != null) {
            stmt.bindString(5, cpu);
        }

        String weight = entity.getWeight();
        if (weight != null) {
            stmt.bindString(6, weight);
        }

        String equipId = entity.getEquipId();
        if (equipId != null) {
            stmt.bindString(7, equipId);
        }

        String imgpath = entity.getImgpath();
        if (imgpath != null) {
            stmt.bindString(8, imgpath);
        }

        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(9, lat);
        }

        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(10, lng);
        }

        String memory = entity.getMemory();
        if (memory != null) {
            stmt.bindString(11, memory);
        }

        String rubbishType = entity.getRubbishType();
        if (rubbishType != null) {
            stmt.bindString(12, rubbishType);
        }

        // A null time leaves position 13 unbound, so TIME is NULL on insert and SQLite picks the
        // rowid that updateKeyAfterInsert then copies into the entity.
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(13, time);
        }

        String simCard = entity.getSimCard();
        if (simCard != null) {
            stmt.bindString(14, simCard);
        }

        String simCompanyDesc = entity.getSimCompanyDesc();
        if (simCompanyDesc != null) {
            stmt.bindString(15, simCompanyDesc);
        }

        String systemVersion = entity.getSystemVersion();
        if (systemVersion != null) {
            stmt.bindString(16, systemVersion);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(17, fileName);
        }

        String screenModel = entity.getScreenModel();
        if (screenModel != null) {
            stmt.bindString(18, screenModel);
        }
        // Bound with no null check, like ImgId at position 23 and IfBucketClean at position 25,
        // because their columns are NOT NULL.
        stmt.bindLong(19, entity.getButtonType());

        String screenSize = entity.getScreenSize();
        if (screenSize != null) {
            stmt.bindString(20, screenSize);
        }

        String disk = entity.getDisk();
        if (disk != null) {
            stmt.bindString(21, disk);
        }

        String cardId = entity.getCardId();
        if (cardId != null) {
            stmt.bindString(22, cardId);
        }
        stmt.bindLong(23, entity.getImgId());

        String simSignal = entity.getSimSignal();
        if (simSignal != null) {
            stmt.bindString(24, simSignal);
        }
        stmt.bindLong(25, entity.getIfBucketClean());
    }

    /**
     * Wraps the platform SQLiteStatement so both statement types share the single binding routine
     * above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectionInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; +12 is Time's ordinal, so
        // a NULL TIME yields a null key.
        return cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12);
    }

    @Override
    public CollectionInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order, each nullable column mapped to null when the cursor
        // reports NULL; they must match the order of the CollectionInfo constructor's parameters,
        // and a swap between two String columns still compiles but mixes up the fields.
        CollectionInfo entity = new CollectionInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // appVersion
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // collectUserId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // collectType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cpu
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // weight
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // equipId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imgpath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lat
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lng
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // memory
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // rubbishType
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // time
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // simCard
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // simCompanyDesc
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // systemVersion
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // fileName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // screenModel
            cursor.getInt(offset + 18), // buttonType
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // screenSize
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // disk
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // cardId
            cursor.getLong(offset + 22), // imgId
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // simSignal
            cursor.getInt(offset + 24) // ifBucketClean
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CollectionInfo entity, int offset) {
        // Overwrites every field of an existing entity from the row, time included, so an object
        // already held can be refreshed in place instead of replaced.
        entity.setAppVersion(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCollectUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCollectType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCpu(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWeight(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEquipId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImgpath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLat(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLng(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMemory(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRubbishType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setSimCard(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSimCompanyDesc(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSystemVersion(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFileName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setScreenModel(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // Primitive columns are read with getInt or getLong and no isNull check, which relies on
        // their NOT NULL declarations.
        entity.setButtonType(cursor.getInt(offset + 18));
        entity.setScreenSize(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDisk(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCardId(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setImgId(cursor.getLong(offset + 22));
        entity.setSimSignal(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setIfBucketClean(cursor.getInt(offset + 24));
    }

    @Override
    protected final Long updateKeyAfterInsert(CollectionInfo entity, long rowId) {
        // rowId is the value SQLite stored as TIME, because TIME aliases the rowid; an entity
        // inserted with time 7 gets rowId 7, and one inserted with null time receives the rowid
        // SQLite chose.
        entity.setTime(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CollectionInfo entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getTime();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CollectionInfo entity) {
        // An entity whose time is null counts as having no key.
        return entity.getTime() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allowing updates lets rows be rewritten in place by their TIME key.
        return true;
    }

}
