/*
 * Content provider that routes URIs to five SQLite tables (downloads, downloading, history,
 * shortcuts and subscription), using databases obtained through DatabaseHelper. A static
 * UriMatcher maps each table URI to one code and each item URI, which ends in a numeric segment,
 * to another. That item segment is used as the value of the table's key column, not as a row id.
 * Insert and delete send change notifications, and cursors returned by query are registered to
 * receive them. Inserts and updates on downloads, downloading and history overwrite timeStamp with
 * the current time, which drives their default newest-first ordering.
 */
package com.zalvafen.video.cctvvariety.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.log.Logger;

public class RichMediaProvider extends ContentProvider {
	private DatabaseHelper dbHelper;
	/**
	 * Maps request URIs to the integer codes used in every switch below: 1/2 downloads, 11/12
	 * downloading, 21/22 history, 31/32 shortcuts and 41/42 subscription, where the larger code of
	 * each pair is the item form.
	 */
	private static final UriMatcher URI_MATCHER;

	static {
		// NO_MATCH makes unregistered URIs return -1, which matches no case in any switch.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		// History
		URI_MATCHER.addURI(
				"com.zalvafen.video.cctvvariety.provider.RichMediaProvider",
				"history", 21);
		// The # wildcard accepts only a numeric segment, so an item URI such as history/42 matches
		// while history/abc gets no match.
		URI_MATCHER.addURI(
				"com.zalvafen.video.cctvvariety.provider.RichMediaProvider",
				"history/#", 22);
		// Download
		URI_MATCHER.addURI(
				"com.zalvafen.video.cctvvariety.provider.RichMediaProvider",
				"downloads", 1);
		URI_MATCHER.addURI(
				"com.zalvafen.video.cctvvariety.provider.RichMediaProvider",
				"downloads/#", 2);
		// Shortcut
		URI_MATCHER.addURI(
				"com.zalvafen.video.cctvvariety.provider.RichMediaProvider",
				"shortcuts", 31);
		URI_MATCHER.addURI(
				"com.zalvafen.video.cctvvariety.provider.RichMediaProvider",
				"shortcuts/#", 32);
		// Subscription
		URI_MATCHER.addURI(
				"com.zalvafen.video.cctvvariety.provider.RichMediaProvider",
				"subscription", 41);
		URI_MATCHER.addURI(
				"com.zalvafen.video.cctvvariety.provider.RichMediaProvider",
				"subscription/#", 42);
		// Downloading
		URI_MATCHER.addURI(
				"com.zalvafen.video.provider.RichMediaProvider",
				"downloading", 11);
		// Both downloading codes are registered under a different authority string from the other
		// tables, so they match only URIs carrying that authority, not the one used by
		// Downloads.CONTENT_URI or History.CONTENT_URI.
		URI_MATCHER.addURI(
				"com.zalvafen.video.provider.RichMediaProvider",
				"downloading/#", 12);
	}

	@Override
	public int delete(Uri uri, String where, String[] args) {
		// Counts the rows removed; it stays 0 when the URI matches no case.
		int count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (URI_MATCHER.match(uri)) {
		case 1:
			count = db.delete("downloads", where, args);
			break;
		case 2:
			// For item URIs the second path segment becomes the key compared against (for example,
			// 7 in downloads/7 is matched to contentID), and the caller's where and args are
			// ignored.
			count = db.delete("downloads", "contentID=?",
					new String[] { uri.getPathSegments().get(1) });
			break;
		case 11:
			count = db.delete("downloading", where, args);
			break;
		case 12:
			count = db.delete("downloading", "contentID=?",
					new String[] { uri.getPathSegments().get(1) });
			break;
		case 21:
			count = db.delete("history", where, args);
			break;
		case 22:
			count = db.delete("history", "context=?",
					new String[] { uri.getPathSegments().get(1) });
			break;
		case 31:
			count = db.delete("shortcuts", where, args);
			break;
		case 32:
			count = db.delete("shortcuts", "contentID=?",
					new String[] { uri.getPathSegments().get(1) });
			break;
		case 41:
			count = db.delete("subscription", where, args);
			break;
		case 42:
			count = db.delete("subscription",
					"subscriptionID=?",
					new String[] { uri.getPathSegments().get(1) });
			break;
		}


		// The notification goes out on every call, including for unmatched URIs and deletes that
		// removed nothing.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * Returns the MIME type for a matched URI, the dir form for table URIs and the item form for
	 * numeric ones, and throws IllegalArgumentException for anything unmatched.
	 */
	@Override
	public String getType(Uri uri) {
		String contentType = "";

		switch (URI_MATCHER.match(uri)) {
		case 1:
			contentType = "vnd.android.cursor.dir/downloads";
			break;
		case 2:
			contentType = "vnd.android.cursor.item/downloads";
			break;
		case 11:
			contentType = "vnd.android.cursor.dir/vnd.google.downloading";
			break;
		case 12:
			contentType = "vnd.android.cursor.item/vnd.google.downloading";
			break;
		case 21:
			contentType = "vnd.android.cursor.dir/vnd.richmedia.history";
			break;
		case 22:
			contentType = "vnd.android.cursor.item/vnd.richmedia.history";
			break;
		case 31:
			contentType = "vnd.android.cursor.dir/shortcuts";
			break;
		case 32:
			contentType = "vnd.android.cursor.item/shortcuts";
			break;
		case 41:
			contentType = "vnd.android.cursor.dir/subscription";
			break;
		case 42:
			contentType = "vnd.android.cursor.item/subscription";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Stays 0 for unmatched URIs and for item URIs other than history/#, so those calls return
		// null.
		long rowId = 0;
		
		Logger.info(RichMediaProvider.class.getSimpleName(), "insert " + initialValues.toString());

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			switch (URI_MATCHER.match(uri)) {
			case 1:
				// The current time replaces any timeStamp the caller supplied, which is what makes
				// newest-first sorting follow insertion order.
				initialValues.put("timeStamp",
						System.currentTimeMillis());
				rowId = db.insert("downloads", null,
						initialValues);
				break;
			case 11:
				initialValues.put("timeStamp",
						System.currentTimeMillis());
				rowId = db.insert("downloading", null,
						initialValues);
				break;
			case 21:
				initialValues.put("timeStamp",
						System.currentTimeMillis());
				rowId = db.insert("history", "",
						initialValues);
				break;
			case 22:
				initialValues.put("timeStamp",
						System.currentTimeMillis());
				// For history/# the numeric segment itself is stored as the keyword in the context
				// column.
				initialValues.put("context", uri.getPathSegments()
						.get(1));
				rowId = db.insert("history", "",
						initialValues);
				break;
			case 31:
				rowId = db.insert("shortcuts", null,
						initialValues);
				break;
			case 41:
				rowId = db.insert("subscription", null,
						initialValues);
				break;
			default:
			}
		} catch (Throwable e) {
			// Any failure while inserting is swallowed and reaches the caller only as a null
			// return.
			rowId = 0;
		}
		Uri u = null;
		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id yields a URI. For
		// example, inserting into .../downloads as row 5 returns .../downloads/5 and notifies
		// observers of that URI.
		if (rowId > 0) {
			u = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(u, null);
		}

		return u;
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; each request then asks it for a readable or writable
		// database.
		dbHelper = new DatabaseHelper(this, getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Logger.info(RichMediaProvider.class.getSimpleName(), "query uri = " + uri);

		if (projection != null) {
			for (String pro : projection)
				Logger.info(RichMediaProvider.class.getSimpleName(),
						"projection = " + pro);
		}
		Logger.info(RichMediaProvider.class.getSimpleName(), "selection = " + selection);
		if (selectionArgs != null) {
			for (String selectionArg : selectionArgs) {
				Logger.info(RichMediaProvider.class.getSimpleName(),
						"selectionArgs = " + selectionArg);
			}
		}
		Logger.info(RichMediaProvider.class.getSimpleName(), "sortOrder = " + sortOrder);

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// The default sort is used only when the caller passes none: timeStamp DESC for downloads,
		// downloading and history, and the key column descending for shortcuts and subscription.
		String order = null;

		switch (URI_MATCHER.match(uri)) {
		case 1:
			queryBuilder.setTables("downloads");
			if (TextUtils.isEmpty(sortOrder)) {
				order = "timeStamp DESC";
			}
			break;
		case 2:
			queryBuilder.setTables("downloads");

			// concatenateWhere ANDs the key test onto any caller selection, so "status=?" becomes
			// "(status=?) AND (contentID=?)". The path segment is appended last so it lines up
			// with that final placeholder.
			selection = DatabaseUtils.concatenateWhere(selection, "contentID=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) });
			if (TextUtils.isEmpty(sortOrder)) {
				order = "timeStamp DESC";
			}
			break;
		case 11:
			queryBuilder.setTables("downloading");
			if (TextUtils.isEmpty(sortOrder)) {
				order = "timeStamp DESC";
			}
			break;
		case 12:
			queryBuilder.setTables("downloading");

			selection = DatabaseUtils.concatenateWhere(selection, "contentID=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) });
			if (TextUtils.isEmpty(sortOrder)) {
				order = "timeStamp DESC";
			}
			break;
		case 21:
			queryBuilder.setTables("history");
			if (TextUtils.isEmpty(sortOrder)) {
				order = "timeStamp DESC";
			}
			break;
		case 22:
			queryBuilder.setTables("history");

			selection = DatabaseUtils.concatenateWhere(selection, "context=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) });
			if (TextUtils.isEmpty(sortOrder)) {
				order = "timeStamp DESC";
			}
			break;
		case 31:
			queryBuilder.setTables("shortcuts");
			if (TextUtils.isEmpty(sortOrder)) {
				order = "contentID DESC";
			}
			break;
		case 32:
			queryBuilder.setTables("shortcuts");

			selection = DatabaseUtils.concatenateWhere(selection, "contentID=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) });
			if (TextUtils.isEmpty(sortOrder)) {
				order = "contentID DESC";
			}
			break;
		case 41:
			queryBuilder.setTables("subscription");
			if (TextUtils.isEmpty(sortOrder)) {
				order = "subscriptionID DESC";
			}
			break;
		case 42:
			queryBuilder.setTables("subscription");

			selection = DatabaseUtils.concatenateWhere(selection, "subscriptionID=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) });
			if (TextUtils.isEmpty(sortOrder)) {
				order = "subscriptionID DESC";
			}
			break;
		// An unmatched URI is only logged here, and no table is set on the builder.
		default:
			Logger.info(
					RichMediaProvider.class.getSimpleName(),
					new IllegalArgumentException("Unknown URI " + uri)
							.toString());
			if (TextUtils.isEmpty(sortOrder)) {
				order = "timeStamp DESC";
			}
			break;
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// The caller's sortOrder wins whenever it is non-empty; otherwise the per-table default
		// chosen above is used. Group by and having are always null.
		Cursor c = queryBuilder.query(db, projection, selection, selectionArgs,
				null, null, TextUtils.isEmpty(sortOrder) ? order : sortOrder);

		// Registering the request URI lets the cursor observe the change notifications sent by
		// insert and delete.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * Unlike insert and delete, update sends no change notification. Item URIs replace the
	 * caller's selection with a key-column test on the path segment, and unmatched URIs change
	 * nothing and return 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (URI_MATCHER.match(uri)) {
		case 1:
			// Refreshing timeStamp on every update moves the touched rows to the front of
			// newest-first results; History.addHistory relies on this to move a repeated keyword
			// to the top.
			values.put("timeStamp", System.currentTimeMillis());
			count = db.update("downloads", values,
					selection, selectionArgs);
			break;
		case 2:
			values.put("timeStamp", System.currentTimeMillis());
			count = db.update("downloads", values,
					"contentID=?",
					new String[] { uri.getPathSegments().get(1) });
			break;
		case 11:
			values.put("timeStamp", System.currentTimeMillis());
			count = db.update("downloading", values,
					selection, selectionArgs);
			break;
		case 12:
			values.put("timeStamp", System.currentTimeMillis());
			count = db.update("downloading", values,
					"contentID=?",
					new String[] { uri.getPathSegments().get(1) });
			break;
		case 21:
			values.put("timeStamp", System.currentTimeMillis());
			count = db.update("history", values, selection,
					selectionArgs);
			break;
		case 22:
			values.put("timeStamp", System.currentTimeMillis());
			count = db.update("history", values,
					"context=?",
					new String[] { uri.getPathSegments().get(1) });
			break;
		// Shortcut and subscription rows get no timeStamp stamp, which matches their key-based
		// default order.
		case 31:
			count = db.update("shortcuts", values,
					selection, selectionArgs);
			break;
		case 32:
			count = db.update("shortcuts", values,
					"contentID=?",
					new String[] { uri.getPathSegments().get(1) });
			break;
		case 41:
			count = db.update("subscription", values,
					selection, selectionArgs);
			break;
		case 42:
			count = db.update("subscription", values,
					"subscriptionID=?",
					new String[] { uri.getPathSegments().get(1) });
			break;
		}


		return count;
	}

}
