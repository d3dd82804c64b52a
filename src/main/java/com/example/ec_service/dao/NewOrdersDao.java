/*
 * Maps NewOrders objects to the NEW_ORDERS table for greenDAO's AbstractDao, with the same layout
 * rules as the finished-orders DAO. Properties gives each field a zero-based ordinal that the read
 * methods use as the cursor offset, and bindValues binds that field at the ordinal plus one.
 * DaoMaster calls the static createTable and dropTable when it builds or drops the schema.
 */
package com.example.ec_service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table NEW_ORDERS.
 */
public class NewOrdersDao extends AbstractDao<NewOrders, Long> {

	public static final String TABLENAME = "NEW_ORDERS";

	/**
	 * Properties of entity NewOrders.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Id is the only primary-key property. As an INTEGER PRIMARY KEY, _id aliases SQLite's row
		 * id.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property OrderID = new Property(1, String.class, "orderID", false, "ORDER_ID");
		public final static Property BookTime = new Property(2, String.class, "bookTime", false, "BOOK_TIME");
		public final static Property OrderCreateTime = new Property(3, String.class, "orderCreateTime", false, "ORDER_CREATE_TIME");
		public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
		public final static Property RepairType = new Property(5, String.class, "repairType", false, "REPAIR_TYPE");
		public final static Property CusAddress = new Property(6, String.class, "cusAddress", false, "CUS_ADDRESS");
	};

	public NewOrdersDao(DaoConfig config) {
		super(config);
	}

	public NewOrdersDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// ifNotExists turns a repeated create into a no-op instead of an error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'NEW_ORDERS' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'ORDER_ID' TEXT," + // 1: orderID
				"'BOOK_TIME' TEXT," + // 2: bookTime
				"'ORDER_CREATE_TIME' TEXT," + // 3: orderCreateTime
				"'CONTENT' TEXT," + // 4: content
				"'REPAIR_TYPE' TEXT," + // 5: repairType
				"'CUS_ADDRESS' TEXT);"); // 6: cusAddress
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEW_ORDERS'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, NewOrders entity) {
		// Clearing first matters because the statement is reused. A null field skipped below must
		// go in as NULL, not as the previous order's value.
		stmt.clearBindings();

		Long id = entity.getId();
		// An unbound id inserts NULL into the key column, so SQLite chooses the next row id.
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String orderID = entity.getOrderID();
		if (orderID != null) {
			stmt.bindString(2, orderID);
		}

		String bookTime = entity.getBookTime();
		if (bookTime != null) {
			stmt.bindString(3, bookTime);
		}

		String orderCreateTime = entity.getOrderCreateTime();
		if (orderCreateTime != null) {
			stmt.bindString(4, orderCreateTime);
		}

		String content = entity.getContent();
		if (content != null) {
			stmt.bindString(5, content);
		}

		String repairType = entity.getRepairType();
		if (repairType != null) {
			stmt.bindString(6, repairType);
		}

		String cusAddress = entity.getCusAddress();
		if (cusAddress != null) {
			stmt.bindString(7, cusAddress);
		}
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of this entity's block, which starts at offset.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public NewOrders readEntity(Cursor cursor, int offset) {
		// The isNull guards keep SQL NULL as a Java null. Without them, a NULL id would read as 0
		// from getLong.
		NewOrders entity = new NewOrders( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orderID
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bookTime
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // orderCreateTime
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // repairType
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // cusAddress
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, NewOrders entity, int offset) {
		// Refills an existing instance in place from the same seven-column block.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setOrderID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setBookTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setOrderCreateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setRepairType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setCusAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(NewOrders entity, long rowId) {
		// Copies the SQLite row id back into the entity, so after an order with a null id is
		// inserted, getId returns the key the row actually got.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(NewOrders entity) {
		// Returns null for a null entity instead of throwing.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Allows AbstractDao to update an existing entity's fields through the setter-based
		// readEntity.
		return true;
	}

}
