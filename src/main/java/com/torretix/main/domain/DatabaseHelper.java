/*
 * Opens the app's single SQLite database through ORMLite, creates the tables for fourteen entity
 * classes, and hands out one cached DAO per class. getInstance builds one shared helper on first
 * use. Each DAO getter creates its DAO on its first call and returns the same object afterwards.
 * When an older stored schema version is opened, onUpgrade drops every table and rebuilds them
 * through onCreate, so all locally stored rows are lost. Many methods are synchronized on the
 * helper and so share one lock.
 */
package com.torretix.main.domain;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.torretix.main.BaseApplication;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "iRemote.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes all
	 * tables below. Lowering it makes it call onDowngrade, which is not overridden here and by
	 * default throws.
	 */
	private static final int DATABASE_VERSION = 403;
	/**
	 * Single shared instance, built lazily by getInstance and not reset by close.
	 */
	private static DatabaseHelper databaseHelper = null;
	/**
	 * DAO cache: each field stays null until its getter first runs, then holds that DAO for the
	 * life of the helper.
	 */
	private Dao<Electrical, String> electricalDao = null;
	private Dao<Repeater, String> repeaterDao = null;
	private Dao<AcCodeLiberay, String> acCodeLiberayDao = null;
	private Dao<TimingEntity, String> timingEntityDao = null;
	private Dao<SceneEntity, String> sceneEntityDao = null;
	private Dao<SceneItemEntity, String> sceneItemEntityDao = null;
	private Dao<LocalSyncEntity, String> localSyncEntityDao = null;
	private Dao<ShareConfigEntity, String> shareConfigEntityDao = null;
	private Dao<Appliancestatus, String> appliancestatusDao = null;
	private Dao<NotificationSetEntity, String> notificationSetEntityDao = null;
	private Dao<NotifyMsgEntity, String> notifyMsgEntityDao = null;
	private Dao<AssoScenceItemEntity, String> assoScenceItemDao = null;
	private Dao<RoomEntity, String> roomEntityDao = null;
	private Dao<RoomItemEntity, String> roomItemEntityDao = null;

	/**
	 * Private, so instances come only from getInstance; the super call needs
	 * BaseApplication.getInstance() to return the running application at the time of the first
	 * getInstance call.
	 */
	private DatabaseHelper() {
		super(BaseApplication.getInstance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * static synchronized locks the class, so two threads racing on the first call still create
	 * only one helper.
	 */
	public synchronized static DatabaseHelper getInstance() {
		if (null == databaseHelper) {
			databaseHelper = new DatabaseHelper();
		}
		return databaseHelper;
	}

	/**
	 * createTableIfNotExists lets this run again from onUpgrade, or over tables that already
	 * exist. A failure is logged and rethrown, so the open fails and the creation is rolled back.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Adding an entity means adding it here, to onUpgrade's drop list, and as a DAO field
			// and getter. A class missing from onUpgrade keeps its old table across upgrades,
			// because createTableIfNotExists skips it.
			TableUtils.createTableIfNotExists(connectionSource, Electrical.class);
			TableUtils.createTableIfNotExists(connectionSource, Repeater.class);
			TableUtils.createTableIfNotExists(connectionSource, AcCodeLiberay.class);
			TableUtils.createTableIfNotExists(connectionSource, TimingEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, SceneEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, SceneItemEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, LocalSyncEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, ShareConfigEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, Appliancestatus.class);
			TableUtils.createTableIfNotExists(connectionSource, NotificationSetEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, NotifyMsgEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, AssoScenceItemEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, RoomEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, RoomItemEntity.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Ignores oldVersion and newVersion: every upgrade, of any size, drops all fourteen tables and
	 * starts empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The third argument, true, tells dropTable to ignore errors, so a table that was
			// never created does not stop the rest.
			TableUtils.dropTable(connectionSource, Electrical.class, true);
			TableUtils.dropTable(connectionSource, Repeater.class, true);
			TableUtils.dropTable(connectionSource, AcCodeLiberay.class, true);
			TableUtils.dropTable(connectionSource, TimingEntity.class, true);
			TableUtils.dropTable(connectionSource, SceneEntity.class, true);
			TableUtils.dropTable(connectionSource, SceneItemEntity.class, true);
			TableUtils.dropTable(connectionSource, LocalSyncEntity.class, true);
			TableUtils.dropTable(connectionSource, ShareConfigEntity.class, true);
			TableUtils.dropTable(connectionSource, Appliancestatus.class, true);
			TableUtils.dropTable(connectionSource, NotificationSetEntity.class, true);
			TableUtils.dropTable(connectionSource, NotifyMsgEntity.class, true);
			TableUtils.dropTable(connectionSource, AssoScenceItemEntity.class, true);
			TableUtils.dropTable(connectionSource, RoomEntity.class, true);
			TableUtils.dropTable(connectionSource, RoomItemEntity.class, true);
			// Runs inside the same try. If a drop throws, onCreate is skipped and the error is
			// rethrown, so the upgrade is rolled back.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVersion + " to new " + newVersion, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Cached and synchronized on the helper: the first call asks getDao for the Electrical DAO,
	 * and later calls return the stored one. A SQLException from getDao leaves the field null, so
	 * the next call tries again.
	 */
	public synchronized Dao<Electrical, String> getElectricalDao() throws SQLException {
		if (electricalDao == null) {
			electricalDao = getDao(Electrical.class);
		}
		return electricalDao;
	}

	public synchronized Dao<Repeater, String> getRepeaterDao() throws SQLException {
		if (repeaterDao == null) {
			repeaterDao = getDao(Repeater.class);
		}
		return repeaterDao;
	}

	public synchronized Dao<AcCodeLiberay, String> getAcCodeLiberayDao() throws SQLException {
		if (acCodeLiberayDao == null) {
			acCodeLiberayDao = getDao(AcCodeLiberay.class);
		}
		return acCodeLiberayDao;
	}

	public synchronized Dao<TimingEntity, String> getTimingEntityDao() throws SQLException {
		if (timingEntityDao == null) {
			timingEntityDao = getDao(TimingEntity.class);
		}
		return timingEntityDao;
	}

	public synchronized Dao<SceneEntity, String> getSceneEntityDao() throws SQLException {
		if (sceneEntityDao == null) {
			sceneEntityDao = getDao(SceneEntity.class);
		}
		return sceneEntityDao;
	}

	public synchronized Dao<SceneItemEntity, String> getSceneItemEntityDao() throws SQLException {
		if (sceneItemEntityDao == null) {
			sceneItemEntityDao = getDao(SceneItemEntity.class);
		}
		return sceneItemEntityDao;
	}

	public synchronized Dao<LocalSyncEntity, String> getLocalSyncEntityDao() throws SQLException {
		if (localSyncEntityDao == null) {
			localSyncEntityDao = getDao(LocalSyncEntity.class);
		}
		return localSyncEntityDao;
	}

	public synchronized Dao<ShareConfigEntity, String> getShareConfigEntityDao() throws SQLException {
		if (shareConfigEntityDao == null) {
			shareConfigEntityDao = getDao(ShareConfigEntity.class);
		}
		return shareConfigEntityDao;
	}

	public synchronized Dao<Appliancestatus, String> getAppliancestatusDao() throws SQLException {
		if (appliancestatusDao == null) {
			appliancestatusDao = getDao(Appliancestatus.class);
		}
		return appliancestatusDao;
	}

	public synchronized Dao<NotificationSetEntity, String> getNotificationSetEntityDao() throws SQLException {
		if (notificationSetEntityDao == null) {
			notificationSetEntityDao = getDao(NotificationSetEntity.class);
		}
		return notificationSetEntityDao;
	}

	public synchronized Dao<NotifyMsgEntity, String> getNotifyMsgEntityDao() throws SQLException {
		if (notifyMsgEntityDao == null) {
			notifyMsgEntityDao = getDao(NotifyMsgEntity.class);
		}
		return notifyMsgEntityDao;
	}
	
	/**
	 * Same lazy cache as the getters above, but this method and the two after it are not
	 * synchronized; the getDao they call still is.
	 */
	public Dao<AssoScenceItemEntity, String> getAssoScenceItemDao() throws SQLException {
		if (assoScenceItemDao == null) {
			assoScenceItemDao = getDao(AssoScenceItemEntity.class);
		}
		return assoScenceItemDao;
	}
	
	public Dao<RoomEntity, String> getRoomEntityDao() throws SQLException {
		if (roomEntityDao == null) {
			roomEntityDao = getDao(RoomEntity.class);
		}
		return roomEntityDao;
	}
	
	public Dao<RoomItemEntity, String> getRoomItemEntityDao() throws SQLException {
		if (roomItemEntityDao == null) {
			roomItemEntityDao = getDao(RoomItemEntity.class);
		}
		return roomItemEntityDao;
	}
	
	/**
	 * Synchronized with the DAO getters, so close waits for any getter holding the helper's lock;
	 * the cached DAO fields are left set.
	 */
	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public ConnectionSource getConnectionSource() {
		return super.getConnectionSource();
	}

	/**
	 * Synchronized on the helper, so the DAO getters above, which already hold that lock, re-enter
	 * it freely.
	 */
	@Override
	public synchronized <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		return super.getDao(clazz);
	}

	/**
	 * Both database getters share the helper's lock with close, so an open and a close never run
	 * at the same time through these methods.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
