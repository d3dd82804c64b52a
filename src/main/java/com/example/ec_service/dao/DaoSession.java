/*
 * Holds the two order DAOs for one session. Each DAO gets its own copy of the master's
 * configuration with an identity scope of the requested type. Both DAOs are registered by entity
 * class, so generic session calls on a NewOrders or FinishedOrders object reach the matching DAO.
 */
package com.example.ec_service.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig newOrdersDaoConfig;
	private final DaoConfig finishedOrdersDaoConfig;

	private final NewOrdersDao newOrdersDao;
	private final FinishedOrdersDao finishedOrdersDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning keeps this session's entity cache separate from other sessions built from the
		// same master map.
		newOrdersDaoConfig = daoConfigMap.get(NewOrdersDao.class).clone();
		newOrdersDaoConfig.initIdentityScope(type);

		finishedOrdersDaoConfig = daoConfigMap.get(FinishedOrdersDao.class).clone();
		finishedOrdersDaoConfig.initIdentityScope(type);

		newOrdersDao = new NewOrdersDao(newOrdersDaoConfig, this);
		finishedOrdersDao = new FinishedOrdersDao(finishedOrdersDaoConfig, this);

		registerDao(NewOrders.class, newOrdersDao);
		registerDao(FinishedOrders.class, finishedOrdersDao);
	}

	public NewOrdersDao getNewOrdersDao() {
		return newOrdersDao;
	}

	public FinishedOrdersDao getFinishedOrdersDao() {
		return finishedOrdersDao;
	}

}
