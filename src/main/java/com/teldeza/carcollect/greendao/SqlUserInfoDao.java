/*
 * Maps SqlUserInfo objects to rows of SQL_USER_INFO and back. One column order ties everything
 * together: a Property's ordinal is its column's position in createTable, its cursor offset in
 * readEntity, and its bind index minus one in bindValues. On insert, bindValues writes the entity
 * into a statement, and updateKeyAfterInsert stores the new row id back into it. The four text
 * columns may hold NULL, while the five numeric columns are NOT NULL and come from primitive
 * fields, so they always get a value. The id column is a plain INTEGER PRIMARY KEY.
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

import com.teldeza.carcollect.bean.SqlUserInfo;

/**
 * DAO for table "SQL_USER_INFO": 本地住户表，主键 id（服务器的住户 id）。
 */
public class SqlUserInfoDao extends AbstractDao<SqlUserInfo, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "SQL_USER_INFO";

    /**
     * Properties of entity SqlUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name; the
         * ordinal must equal the column's position in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Address = new Property(2, String.class, "address", false, "ADDRESS");
        public final static Property CardId = new Property(3, String.class, "cardId", false, "CARD_ID");
        public final static Property DefaultCardId = new Property(4, String.class, "defaultCardId", false, "DEFAULT_CARD_ID");
        /**
         * Primitive long fields map to NOT NULL columns, and readEntity reads them without a null
         * check.
         */
        public final static Property EstateId = new Property(5, long.class, "estateId", false, "ESTATE_ID");
        public final static Property Build = new Property(6, long.class, "build", false, "BUILD");
        public final static Property Unit = new Property(7, long.class, "unit", false, "UNIT");
        public final static Property CardType = new Property(8, int.class, "cardType", false, "CARD_TYPE");
        public final static Property UpType = new Property(9, int.class, "upType", false, "UP_TYPE");
    }

    public SqlUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY without AUTOINCREMENT is the row id itself. When the id is left
        // unbound, SQLite takes one more than the current largest id, so the id of a deleted last
        // row can come back. An id the entity already carries is stored as given, and a duplicate
        // fails the plain insert.
        db.execSQL("CREATE TABLE " + constraint + "\"SQL_USER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USERNAME\" TEXT ," + // 1: username
                "\"ADDRESS\" TEXT ," + // 2: address
                "\"CARD_ID\" TEXT ," + // 3: cardId
                "\"DEFAULT_CARD_ID\" TEXT ," + // 4: defaultCardId
                "\"ESTATE_ID\" INTEGER NOT NULL ," + // 5: estateId
                "\"BUILD\" INTEGER NOT NULL ," + // 6: build
                "\"UNIT\" INTEGER NOT NULL ," + // 7: unit
                "\"CARD_TYPE\" INTEGER NOT NULL ," + // 8: cardType
                "\"UP_TYPE\" INTEGER NOT NULL);"); // 9: upType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SQL_USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SqlUserInfo entity) {
        // The statement is reused between entities. A null field skips its bind, so clearing makes
        // that slot NULL. For example, if one entity was bound with username "x", the next entity
        // with a null username stores NULL, not "x".
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so column ordinal n is bound at index n + 1.
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }

        String cardId = entity.getCardId();
        if (cardId != null) {
            stmt.bindString(4, cardId);
        }

        String defaultCardId = entity.getDefaultCardId();
        if (defaultCardId != null) {
            stmt.bindString(5, defaultCardId);
        }
        // The primitive fields are bound every time, and int values are widened to long; none of
        // them can be skipped.
        stmt.bindLong(6, entity.getEstateId());
        stmt.bindLong(7, entity.getBuild());
        stmt.bindLong(8, entity.getUnit());
        stmt.bindLong(9, entity.getCardType());
        stmt.bindLong(10, entity.getUpType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SqlUserInfo entity) {
        // Wraps the raw Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SqlUserInfo readEntity(Cursor cursor, int offset) {
        // The constructor arguments must follow the Property ordinals; moving a column means
        // changing createTable, bindValues and both readEntity methods together.
        SqlUserInfo entity = new SqlUserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cardId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // defaultCardId
            cursor.getLong(offset + 5), // estateId
            cursor.getLong(offset + 6), // build
            cursor.getLong(offset + 7), // unit
            cursor.getInt(offset + 8), // cardType
            cursor.getInt(offset + 9) // upType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SqlUserInfo entity, int offset) {
        // Fills an existing object in place instead of making a new one, with the same offsets and
        // null checks as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCardId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDefaultCardId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEstateId(cursor.getLong(offset + 5));
        entity.setBuild(cursor.getLong(offset + 6));
        entity.setUnit(cursor.getLong(offset + 7));
        entity.setCardType(cursor.getInt(offset + 8));
        entity.setUpType(cursor.getInt(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(SqlUserInfo entity, long rowId) {
        // rowId is SQLite's row id, which equals _id for an INTEGER PRIMARY KEY column; writing it
        // back lets the entity be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SqlUserInfo entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SqlUserInfo entity) {
        // An entity with a null id counts as not stored, so greenDAO's save inserts it; with an
        // id, save updates it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls on these entities.
        return true;
    }

}
