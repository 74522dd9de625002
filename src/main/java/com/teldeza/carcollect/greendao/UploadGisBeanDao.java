/*
 * Maps UploadGisBean objects to rows of UPLOAD_GIS_BEAN and back. The order of the Properties
 * ordinals is also the column order in createTable, the cursor offsets in readEntity and the bind
 * indexes minus one in bindValues. The boolean isCmcc is stored as INTEGER 0 or 1 and turned back
 * into a boolean when read. The id is AUTOINCREMENT, and updateKeyAfterInsert copies the id SQLite
 * assigns back into the entity. Text columns may be NULL, while the numeric columns are NOT NULL
 * and filled from primitives.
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

import com.teldeza.carcollect.bean.UploadGisBean;

/**
 * DAO for table "UPLOAD_GIS_BEAN": 上报城管局失败、待重传的数据，主键 id 自增。
 */
public class UploadGisBeanDao extends AbstractDao<UploadGisBean, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "UPLOAD_GIS_BEAN";

    /**
     * Properties of entity UploadGisBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * SQLite has no boolean type, so the column is an INTEGER NOT NULL holding 1 or 0.
         */
        public final static Property IsCmcc = new Property(1, boolean.class, "isCmcc", false, "IS_CMCC");
        public final static Property GisInfoJson = new Property(2, String.class, "GisInfoJson", false, "GIS_INFO_JSON");
        /**
         * CURRENT_TIME is also an SQL keyword, so in raw SQL the column name works only when
         * quoted, as createTable does.
         */
        public final static Property CurrentTime = new Property(3, long.class, "currentTime", false, "CURRENT_TIME");
        public final static Property UserId = new Property(4, String.class, "userId", false, "USER_ID");
        public final static Property ErrorType = new Property(5, int.class, "errorType", false, "ERROR_TYPE");
        public final static Property FailedError = new Property(6, String.class, "failedError", false, "FAILED_ERROR");
    }

    public UploadGisBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids that always grow and are never reused after a
        // delete, so for rows whose ids SQLite assigned, id order is insertion order.
        db.execSQL("CREATE TABLE " + constraint + "\"UPLOAD_GIS_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IS_CMCC\" INTEGER NOT NULL ," + // 1: isCmcc
                "\"GIS_INFO_JSON\" TEXT ," + // 2: GisInfoJson
                "\"CURRENT_TIME\" INTEGER NOT NULL ," + // 3: currentTime
                "\"USER_ID\" TEXT ," + // 4: userId
                "\"ERROR_TYPE\" INTEGER NOT NULL ," + // 5: errorType
                "\"FAILED_ERROR\" TEXT);"); // 6: failedError
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UPLOAD_GIS_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UploadGisBean entity) {
        // Clearing makes an unbound slot NULL, so a null gisInfoJson, userId or failedError is not
        // left holding the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // true is stored as 1 and false as 0.
        stmt.bindLong(2, entity.getIsCmcc() ? 1L : 0L);

        String gisInfoJson = entity.getGisInfoJson();
        if (gisInfoJson != null) {
            stmt.bindString(3, gisInfoJson);
        }
        // Primitive fields are always bound, so these NOT NULL columns always get a value.
        stmt.bindLong(4, entity.getCurrentTime());

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }
        stmt.bindLong(6, entity.getErrorType());

        String failedError = entity.getFailedError();
        if (failedError != null) {
            stmt.bindString(7, failedError);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UploadGisBean entity) {
        // Wraps the raw Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UploadGisBean readEntity(Cursor cursor, int offset) {
        // The constructor arguments must follow the Property ordinals.
        UploadGisBean entity = new UploadGisBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // isCmcc
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // GisInfoJson
            cursor.getLong(offset + 3), // currentTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userId
            cursor.getInt(offset + 5), // errorType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // failedError
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UploadGisBean entity, int offset) {
        // Fills an existing object in place, with the same offsets and conversions as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsCmcc(cursor.getShort(offset + 1) != 0);
        entity.setGisInfoJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCurrentTime(cursor.getLong(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setErrorType(cursor.getInt(offset + 5));
        entity.setFailedError(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(UploadGisBean entity, long rowId) {
        // With AUTOINCREMENT the row id is the new _id; storing it lets the entity be deleted or
        // updated by key after a later retry.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UploadGisBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UploadGisBean entity) {
        // A null id means not stored yet, so greenDAO's save inserts it instead of updating it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls on these entities.
        return true;
    }

}
