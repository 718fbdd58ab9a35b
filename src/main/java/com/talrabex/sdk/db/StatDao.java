/*
 * Stores one statistics session row and three record queues (page, event and traffic) in one
 * SQLite database, shared through getInstance. Callers add rows with the insert methods and read a
 * whole queue with the load methods. After a successful upload they call clearRecords, which
 * deletes only up to the highest _id each load method last returned. The loads must therefore run
 * before clearRecords, or nothing from that batch is removed.
 */
package com.talrabex.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrabex.sdk.model.EventRecord;
import com.talrabex.sdk.model.PageRecord;
import com.talrabex.sdk.model.SessionInfo;
import com.talrabex.sdk.model.TrafficRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the session and the page, event and traffic records that wait for the next batch upload.
 * Every call reports failure by its result (null, an empty list, false) and never throws.
 */
public final class StatDao extends SQLiteOpenHelper {
	/**
	 * The shared helper. It is replaced whenever getInstance receives a different application
	 * context than the one stored.
	 */
	private static StatDao instance;
	/**
	 * Always an application context, because getInstance passes only that, so the helper never
	 * holds an Activity.
	 */
	private final Context context;
	/** The last row of each table that was loaded; clearRecords deletes up to it. */
	private long lastPage, lastEvent, lastTraffic;

	/**
	 * Opens talrabex_stat.db at schema version 1. SQLiteOpenHelper opens the file lazily, on the
	 * first getReadableDatabase or getWritableDatabase call.
	 */
	private StatDao(Context context) {
		super(context, "talrabex_stat.db", null, 1);
		this.context = context;
	}

	/**
	 * Synchronized, so two threads calling at once get one helper. An Activity and a Service of
	 * the same app resolve to the same application context and share the instance.
	 */
	public static synchronized StatDao getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new StatDao(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// session has no key, so insertSession keeps it at one row by deleting before it inserts.
		// Its column order must match the indexes 0 to 9 that loadSession reads.
		db.execSQL("CREATE TABLE session (sdkType INTEGER, imsi TEXT, deviceId TEXT, model TEXT, osVersion TEXT, appSign TEXT, resolution TEXT, flowLimit INTEGER, reportInterval INTEGER, reportTime INTEGER);");
		// INTEGER PRIMARY KEY gives each row a rising _id. The load methods order by it and
		// clearRecords deletes by it.
		db.execSQL("CREATE TABLE page (_id INTEGER PRIMARY KEY, name TEXT, startTime TEXT, endTime TEXT);");
		db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY, time TEXT, eventId TEXT, label TEXT, detail TEXT);");
		db.execSQL("CREATE TABLE traffic (_id INTEGER PRIMARY KEY, startTime TEXT, endTime TEXT, network TEXT, received INTEGER, sent INTEGER);");
	}

	/**
	 * Version 1 is the only version passed to the constructor, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Reads the first session row by column position. Returns null when the table is empty or the
	 * read throws.
	 */
	public synchronized SessionInfo loadSession() {
		try {
			Cursor c = getReadableDatabase().query("session", null, null, null, null, null, null);
			try {
				if (!c.moveToFirst()) {
					return null;
				}
				SessionInfo session = new SessionInfo();
				// The column is an INTEGER and is narrowed back to short.
				session.sdkType = (short) c.getInt(0);
				session.imsi = c.getString(1);
				session.deviceId = c.getString(2);
				session.model = c.getString(3);
				session.osVersion = c.getString(4);
				session.appSign = c.getString(5);
				session.resolution = c.getString(6);
				session.flowLimit = c.getLong(7);
				session.reportInterval = c.getLong(8);
				session.reportTime = c.getLong(9);
				return session;
			} finally {
				// Runs on every path, including the early return for an empty table.
				c.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Maps every SessionInfo field, policy fields included, to its column. A null String is stored
	 * as NULL.
	 */
	private static ContentValues values(SessionInfo session) {
		ContentValues values = new ContentValues();
		values.put("sdkType", session.sdkType);
		values.put("imsi", session.imsi);
		values.put("deviceId", session.deviceId);
		values.put("model", session.model);
		values.put("osVersion", session.osVersion);
		values.put("appSign", session.appSign);
		values.put("resolution", session.resolution);
		values.put("flowLimit", session.flowLimit);
		values.put("reportInterval", session.reportInterval);
		values.put("reportTime", session.reportTime);
		return values;
	}

	/** There is one session row: insert and update both replace it. */
	public synchronized boolean insertSession(SessionInfo session) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// The delete runs first so that at most one row remains. If the insert then fails, the
			// table stays empty and loadSession returns null.
			db.delete("session", null, null);
			return db.insert("session", null, values(session)) != -1;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Replaces the whole row rather than merging, so the caller must pass a complete session.
	 */
	public boolean updateSession(SessionInfo session) {
		return insertSession(session);
	}

	/** After a change of SIM card or signature the report policy starts over. */
	public synchronized boolean reset() {
		try {
			ContentValues values = new ContentValues();
			// Only the two report-policy columns are zeroed; identity fields and flowLimit keep
			// their values.
			values.put("reportInterval", 0L);
			values.put("reportTime", 0L);
			// With no session row this updates nothing and still returns true.
			getWritableDatabase().update("session", values, null, null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Shared by the three insert methods. SQLiteDatabase.insert returns -1 for a failed row, which
	 * becomes false here.
	 */
	private synchronized boolean insert(String table, ContentValues values) {
		try {
			return getWritableDatabase().insert(table, null, values) != -1;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean insertPage(PageRecord page) {
		ContentValues values = new ContentValues();
		values.put("name", page.name);
		values.put("startTime", page.startTime);
		values.put("endTime", page.endTime);
		return insert("page", values);
	}

	public boolean insertEvent(EventRecord event) {
		ContentValues values = new ContentValues();
		values.put("time", event.time);
		values.put("eventId", event.eventId);
		values.put("label", event.label);
		values.put("detail", event.detail);
		return insert("event", values);
	}

	public boolean insertTraffic(TrafficRecord traffic) {
		ContentValues values = new ContentValues();
		values.put("startTime", traffic.startTime);
		values.put("endTime", traffic.endTime);
		values.put("network", traffic.network);
		values.put("received", traffic.received);
		values.put("sent", traffic.sent);
		return insert("traffic", values);
	}

	private synchronized Cursor query(String table) {
		// Ordering by _id means the last row each loop reads carries the highest id.
		return getReadableDatabase().query(table, null, null, null, null, null, "_id");
	}

	public List<PageRecord> loadPageRecords() {
		List<PageRecord> list = new ArrayList<PageRecord>();
		try {
			Cursor c = query("page");
			while (c.moveToNext()) {
				PageRecord page = new PageRecord();
				page.name = c.getString(1);
				page.startTime = c.getString(2);
				page.endTime = c.getString(3);
				list.add(page);
				// Updated for every row, so after the loop it holds the highest _id returned. An
				// empty table leaves the previous value in place.
				lastPage = c.getLong(0);
			}
			c.close();
		} catch (Exception e) {
		}
		// After a failed read, the list holds whatever rows were read before the failure, possibly
		// none.
		return list;
	}

	public List<EventRecord> loadEventRecords() {
		List<EventRecord> list = new ArrayList<EventRecord>();
		try {
			Cursor c = query("event");
			while (c.moveToNext()) {
				EventRecord event = new EventRecord();
				event.time = c.getString(1);
				event.eventId = c.getString(2);
				event.label = c.getString(3);
				event.detail = c.getString(4);
				list.add(event);
				// Same bookkeeping as lastPage, for the event queue.
				lastEvent = c.getLong(0);
			}
			c.close();
		} catch (Exception e) {
		}
		return list;
	}

	public List<TrafficRecord> loadTrafficRecords() {
		List<TrafficRecord> list = new ArrayList<TrafficRecord>();
		try {
			Cursor c = query("traffic");
			while (c.moveToNext()) {
				TrafficRecord traffic = new TrafficRecord();
				traffic.startTime = c.getString(1);
				traffic.endTime = c.getString(2);
				traffic.network = c.getString(3);
				// received and sent are INTEGER columns, read back as long.
				traffic.received = c.getLong(4);
				traffic.sent = c.getLong(5);
				list.add(traffic);
				// Same bookkeeping as lastPage, for the traffic queue.
				lastTraffic = c.getLong(0);
			}
			c.close();
		} catch (Exception e) {
		}
		return list;
	}

	/** Drops the records loaded for a batch once its upload succeeded; rows queued since stay. */
	public synchronized boolean clearRecords() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Before any load, the last fields are 0, and row ids start at 1, so nothing is
			// deleted. Example: a load sees events 1 to 3, then event 4 is queued; this deletes
			// _id <= 3 and event 4 waits for the next batch.
			db.delete("page", "_id <= ?", new String[] { String.valueOf(lastPage) });
			db.delete("event", "_id <= ?", new String[] { String.valueOf(lastEvent) });
			db.delete("traffic", "_id <= ?", new String[] { String.valueOf(lastTraffic) });
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
