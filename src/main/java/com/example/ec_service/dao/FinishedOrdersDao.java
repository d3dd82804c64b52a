/*
 * Maps FinishedOrders objects to the FINISHED_ORDERS SQLite table for greenDAO's AbstractDao,
 * which drives the statements and cursors. Properties fixes each field's ordinal and column name.
 * The read methods use that ordinal as the zero-based cursor offset, while bindValues uses the
 * ordinal plus one because statement parameters start at 1. createTable and dropTable are static
 * so DaoMaster can run them before any DAO exists. The column order in createTable, Properties,
 * bindValues and both readEntity methods must stay in step.
 */
package com.example.ec_service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table FINISHED_ORDERS.
 */
public class FinishedOrdersDao extends AbstractDao<FinishedOrders, Long> {

	public static final String TABLENAME = "FINISHED_ORDERS";

	/**
	 * Properties of entity FinishedOrders.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Only the key property is flagged true. Its column is _id, which as an INTEGER PRIMARY
		 * KEY is SQLite's row id.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property OrderID = new Property(1, String.class, "orderID", false, "ORDER_ID");
		public final static Property OrderNum = new Property(2, String.class, "orderNum", false, "ORDER_NUM");
		public final static Property RepairType = new Property(3, String.class, "repairType", false, "REPAIR_TYPE");
		public final static Property CusName = new Property(4, String.class, "cusName", false, "CUS_NAME");
		public final static Property CusAvatar = new Property(5, String.class, "cusAvatar", false, "CUS_AVATAR");
		public final static Property OrderFinishedTime = new Property(6, String.class, "orderFinishedTime", false, "ORDER_FINISHED_TIME");
		public final static Property OrderStatus = new Property(7, String.class, "orderStatus", false, "ORDER_STATUS");
		public final static Property OrderTotal = new Property(8, String.class, "orderTotal", false, "ORDER_TOTAL");
		public final static Property Payment = new Property(9, String.class, "payment", false, "PAYMENT");
	};

	public FinishedOrdersDao(DaoConfig config) {
		super(config);
	}

	public FinishedOrdersDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement does nothing on an existing table instead of raising
		// an error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'FINISHED_ORDERS' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'ORDER_ID' TEXT," + // 1: orderID
				"'ORDER_NUM' TEXT," + // 2: orderNum
				"'REPAIR_TYPE' TEXT," + // 3: repairType
				"'CUS_NAME' TEXT," + // 4: cusName
				"'CUS_AVATAR' TEXT," + // 5: cusAvatar
				"'ORDER_FINISHED_TIME' TEXT," + // 6: orderFinishedTime
				"'ORDER_STATUS' TEXT," + // 7: orderStatus
				"'ORDER_TOTAL' TEXT," + // 8: orderTotal
				"'PAYMENT' TEXT);"); // 9: payment
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// ifExists avoids an error when the table is already gone.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FINISHED_ORDERS'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, FinishedOrders entity) {
		// AbstractDao reuses the statement across inserts, so the bindings are cleared first. Any
		// field skipped below because it is null then goes in as SQL NULL instead of the previous
		// entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// Leaving id unbound when it is null inserts NULL into the INTEGER PRIMARY KEY column,
			// which makes SQLite pick the next row id.
			stmt.bindLong(1, id);
		}

		String orderID = entity.getOrderID();
		if (orderID != null) {
			stmt.bindString(2, orderID);
		}

		String orderNum = entity.getOrderNum();
		if (orderNum != null) {
			stmt.bindString(3, orderNum);
		}

		String repairType = entity.getRepairType();
		if (repairType != null) {
			stmt.bindString(4, repairType);
		}

		String cusName = entity.getCusName();
		if (cusName != null) {
			stmt.bindString(5, cusName);
		}

		String cusAvatar = entity.getCusAvatar();
		if (cusAvatar != null) {
			stmt.bindString(6, cusAvatar);
		}

		String orderFinishedTime = entity.getOrderFinishedTime();
		if (orderFinishedTime != null) {
			stmt.bindString(7, orderFinishedTime);
		}

		String orderStatus = entity.getOrderStatus();
		if (orderStatus != null) {
			stmt.bindString(8, orderStatus);
		}

		String orderTotal = entity.getOrderTotal();
		if (orderTotal != null) {
			stmt.bindString(9, orderTotal);
		}

		String payment = entity.getPayment();
		if (payment != null) {
			stmt.bindString(10, payment);
		}
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns begin in the cursor, so the key sits at offset +
		// 0. A NULL key gives null.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public FinishedOrders readEntity(Cursor cursor, int offset) {
		// Each column is checked with isNull first, so a NULL id becomes null rather than the 0
		// that getLong would return.
		FinishedOrders entity = new FinishedOrders( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orderID
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // orderNum
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // repairType
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cusName
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cusAvatar
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // orderFinishedTime
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // orderStatus
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // orderTotal
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // payment
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, FinishedOrders entity, int offset) {
		// Overwrites every field of an existing entity in place, using the same column layout, so
		// an object AbstractDao already holds can be refreshed without creating a new one.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setOrderID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setOrderNum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setRepairType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setCusName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setCusAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setOrderFinishedTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setOrderStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setOrderTotal(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setPayment(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(FinishedOrders entity, long rowId) {
		// rowId is the value SQLite returned for the insert. Because _id is the row id, copying it
		// back makes the entity's key match its row. For example, the first insert with a null id
		// into an empty table gives 1.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(FinishedOrders entity) {
		// A null entity yields a null key rather than an exception.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets AbstractDao write fresh column values into existing entities through
		// the setter-based readEntity.
		return true;
	}

}
