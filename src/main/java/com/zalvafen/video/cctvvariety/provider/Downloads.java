/*
 * Reads and writes download records through the RichMediaProvider content URI for the downloads
 * table, turning rows into JSON strings or DownloadInfo objects and turning DownloadInfo objects
 * back into rows. Each method calls the ContentResolver directly, so every call is a separate
 * provider round trip. The provider, not this class, stamps timeStamp on insert and update.
 * Records are keyed by the contentID column, and lookups by that key sort by timeStamp descending
 * so the newest matching row comes first. Every method that opens a cursor closes it before
 * returning.
 */
package com.zalvafen.video.cctvvariety.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.download2.DownloadInfo;
import com.zalvafen.video.cctvvariety.log.Logger;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * download info table
 *
 */
public final class Downloads implements BaseColumns {

    /**
     * Points at the provider's whole-table downloads URI, so any selection and arguments passed
     * with it are applied as given rather than replaced by a key test.
     */
    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.zalvafen.video.cctvvariety.provider.RichMediaProvider/downloads");

    /**
     * Removes every row whose contentID equals the given id and returns the provider's count of
     * deleted rows, which is 0 when none matched.
     */
    public static int deleteByContentId(Context context, String contentId) {
    	Logger.info(Downloads.class.getSimpleName(), "deleteContentId");
        ContentResolver contentResolver = context.getContentResolver();
        int count = 0;
        count = contentResolver.delete(CONTENT_URI, "contentID=?",
                new String[] { contentId });

        return count;
    }

    /**
     * Deletes rows whose status is in the given list and returns the count; a null or empty array
     * deletes nothing and returns 0.
     */
    public static int deleteAll(Context context, String[] status) {
        Logger.info(Downloads.class.getSimpleName(), "deleteAlldata");
        int count = 0;
        String statusArrayString = null;
        if(status != null && status.length > 0){
            // Arrays.toString gives "[a, b]", and dropping the first and last characters leaves
            // "a, b". For example, status {"1","2"} becomes the condition "status IN ( 1, 2)",
            // with the values written into the SQL text itself rather than passed as selection
            // arguments.
            statusArrayString = Arrays.toString(status);
            String substring = statusArrayString.substring(1,
                    statusArrayString.length() - 1);
            String condition = "status IN ( " + substring + ")";
            count = context.getContentResolver().delete(CONTENT_URI, condition, null);
        }

        return count;
    }

    /**
     * Returns the newest row for contentId as a JSON object string, or null when nothing matches.
     * A null columns array queries all columns and emits a fixed set of ten named fields. A
     * non-empty array emits exactly those columns as strings. An empty array returns null before
     * any query is made.
     */
    public static String getDownloadJson(Context context, String[] columns,
            String contentId) {
        Logger.info(Downloads.class.getSimpleName(), "COLUMN_CONTENT_ID contentId = "
                + contentId);
        if (columns != null && (columns.length == 0)) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Sorting newest first means moveToFirst below lands on the most recent of any rows that
        // share this contentID.
        String sortOrder = "timeStamp DESC";
        String selection = "contentID=?";
        Cursor cursor = contentResolver.query(CONTENT_URI, columns, selection,
                new String[] { contentId }, sortOrder);
        if (cursor != null && cursor.getCount() > 0) {
            Logger.debug(Downloads.class.getSimpleName(), "cursor != null && cursor.getCount() > 0");
            JSONObject jsonObjectBody = new JSONObject();
            try {
                cursor.moveToFirst();

                // With no projection the provider returns all columns, so the fixed names read
                // here must match the downloads table's column names.
                if (columns == null) {
                    jsonObjectBody.put("contentID", cursor.getString(cursor
                            .getColumnIndex("contentID")));
                    jsonObjectBody.put("contentName", cursor.getString(cursor
                            .getColumnIndex("contentName")));
                    jsonObjectBody.put("contentType", cursor.getString(cursor
                            .getColumnIndex("contentType")));
                    jsonObjectBody.put("currentBytes", cursor.getLong(cursor
                            .getColumnIndex("currentBytes")));
                    jsonObjectBody.put("totalBytes", cursor.getString(cursor
                            .getColumnIndex("totalBytes")));
                    jsonObjectBody.put("uri", cursor.getString(cursor
                            .getColumnIndex("uri")));
                    jsonObjectBody.put("fileName", cursor.getString(cursor
                            .getColumnIndex("fileName")));
                    jsonObjectBody.put("imageUrl", cursor.getString(cursor
                            .getColumnIndex("imageUrl")));
                    jsonObjectBody.put("status", cursor.getInt(cursor
                            .getColumnIndex("status")));
                    jsonObjectBody.put("timeStamp", cursor.getLong(cursor
                            .getColumnIndex("timeStamp")));
                } else {
                    // Each requested column is read as a string, whatever its stored type, and
                    // keyed in the JSON by its own name.
                    for (String column : columns) {
                        Logger.debug(Downloads.class.getSimpleName(), "column = " + column);
                        jsonObjectBody.put(column, cursor.getString(cursor
                                .getColumnIndex(column)));
                    }
                }
            } catch (JSONException e) {
                Logger.debug(Downloads.class.getSimpleName(), e.toString());
            }
            if (cursor != null) {
                cursor.close();
            }
            Logger.info(Downloads.class.getSimpleName(), "-- " + jsonObjectBody.toString());
            return jsonObjectBody.toString();
        } else {
            Logger.debug(Downloads.class.getSimpleName(), "-- getDownLoadsData = NULL ");
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns every row, or only the rows whose status is in the given list, as a JSON array
     * string ordered newest first. It returns null only for an empty columns array; no rows or a
     * null cursor yield "[]".
     */
    public static String getDownloadsJson(Context context, String[] columns,
            String[] status) {
        Logger.info(Downloads.class.getSimpleName(), "getDownloadsData");
        if (columns != null) {
            for(String col : columns){
                Logger.info(Downloads.class.getSimpleName(), "columns = " + col);
            }
        }
        if (status != null) {
            for(String st : status){
                Logger.info(Downloads.class.getSimpleName(), "status = " + st);
            }
        }
        if (columns != null && (columns.length == 0)) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Logger.info(Downloads.class.getSimpleName(), "contentResolver == null");

        String sortOrder = null;
        Cursor cursor = null;
        sortOrder = "timeStamp DESC";
        // Builds the same IN condition as deleteAll, so status {"3"} gives "status IN ( 3)". A
        // null or empty array queries the whole table.
        if (status != null && status.length != 0) {
            String statusArrayString = Arrays.toString(status);
            String substring = statusArrayString.substring(1,
                    statusArrayString.length() - 1);
            String condition = "status IN ( " + substring
                    + ")";
            cursor = contentResolver.query(CONTENT_URI, columns, condition,
                    null, sortOrder);
        } else
            cursor = contentResolver.query(CONTENT_URI, columns, null, null,
                    sortOrder);
        Logger.info(Downloads.class.getSimpleName(), "cursor == null");
        JSONArray jsonDownLoadsArray = new JSONArray();
        if (cursor != null && cursor.getCount() > 0) {
            // The cursor starts before the first row, so moveToNext visits every row exactly once.
            while (cursor.moveToNext()) {
                JSONObject jsonObjectBody = new JSONObject();
                try {
                    if (columns == null) {
                        jsonObjectBody
                                .put("contentID", cursor.getString(cursor
                                        .getColumnIndex("contentID")));
                        jsonObjectBody.put("contentName", cursor.getString(
                                cursor.getColumnIndex("contentName")));
                        jsonObjectBody.put("contentType", cursor.getLong(
                                cursor.getColumnIndex("contentType")));
                        jsonObjectBody.put("currentBytes", cursor.getLong(
                                cursor.getColumnIndex("currentBytes")));
                        jsonObjectBody.put("totalBytes", cursor.getString(
                                cursor.getColumnIndex("totalBytes")));
                        jsonObjectBody.put("uri", cursor.getString(cursor
                                .getColumnIndex("uri")));
                        jsonObjectBody.put("fileName", cursor.getString(cursor
                                .getColumnIndex("fileName")));
                        jsonObjectBody.put("imageUrl", cursor.getString(cursor
                                .getColumnIndex("imageUrl")));
                        jsonObjectBody.put("status", cursor.getInt(cursor
                                .getColumnIndex("status")));
                        jsonObjectBody.put("timeStamp", cursor.getLong(cursor
                                .getColumnIndex("timeStamp")));
                    } else {
                        for (String column : columns) {
                            jsonObjectBody.put(column, cursor.getString(cursor
                                    .getColumnIndex(column)));
                        }
                    }
                    // An object is added only when all its fields were put; a row that raises
                    // JSONException is logged and left out of the array.
                    jsonDownLoadsArray.put(jsonObjectBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.debug(Downloads.class.getSimpleName(), e.getMessage());
                }
            }
        }
        if (cursor != null)
            cursor.close();
        Logger.info(Downloads.class.getSimpleName(), "getDownloadsData " + jsonDownLoadsArray.toString());
        return jsonDownLoadsArray.toString();
    }

    /**
     * Copies every DownloadInfo field into a new row, using the same column names the read methods
     * use. The provider replaces the timeStamp value with the current time on insert, so the
     * stored time is not info.timestamp.
     */
    public static void insertDownload(Context context, DownloadInfo info) {
        Logger.info(Downloads.class.getSimpleName(), "insertIntoDownloads " + info.describe());
        ContentValues contentValues = new ContentValues();
        contentValues.put("contentID", info.contentId);
        contentValues.put("contentName", info.contentName);
        contentValues.put("contentType",
                info.contentType);
        contentValues.put("currentBytes", info.currentBytes);
        contentValues.put("totalBytes", info.totalBytes);
        contentValues.put("uri", info.uri);
        contentValues.put("fileName", info.fileName);
        contentValues.put("imageUrl", info.icon);
        contentValues.put("status", info.status);
        contentValues.put("timeStamp", info.timestamp);
        context.getContentResolver().insert(CONTENT_URI,
                contentValues);
    }

    /**
     * Overwrites every column except contentID on rows matching info.contentId and returns how
     * many rows changed. A null context or an empty contentId returns 0 before any update is made.
     */
    public static int updateDownload(Context context, DownloadInfo info) {

        Logger.info(Downloads.class.getSimpleName(), "updateDownloads " + info.describe());
        if (context == null || info == null
                || TextUtils.isEmpty(info.contentId)) {

            return 0;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("contentName", info.contentName);
        contentValues.put("contentType",
                info.contentType);
        contentValues.put("currentBytes", info.currentBytes);
        contentValues.put("totalBytes", info.totalBytes);
        contentValues.put("uri", info.uri);
        contentValues.put("fileName", info.fileName);
        contentValues.put("imageUrl", info.icon);
        contentValues.put("status", info.status);
        // As with insert, the provider writes the current time over this timeStamp.
        contentValues.put("timeStamp", info.timestamp);
        ContentResolver contentResolver = context.getContentResolver();
        int i = contentResolver.update(
                CONTENT_URI, contentValues, "contentID=?",
                new String[] { info.contentId });

        return i;
    }

    /**
     * Builds a DownloadInfo from the newest row for contentId; it returns null for a null id or
     * when no row matches.
     */
    public static DownloadInfo getDownloadByContentId(Context context,
            String contentId) {
        Logger.info(Downloads.class.getSimpleName(), "getdownloadsByContentId contentId = " + contentId);
        if (contentId == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, null,
                "contentID=?", new String[] { contentId },
                "timeStamp DESC");
        Logger.info(Downloads.class.getSimpleName(), "getdownloadsByContentId cursor = null");
        DownloadInfo download = null;

        if (cursor != null && cursor.getCount() > 0) {
            // The break after filling the object means only the first row, the most recent by
            // timeStamp, is used.
            while (cursor.moveToNext()) {
                download = new DownloadInfo();
                download.contentId = cursor.getString(cursor
                        .getColumnIndex("contentID"));
                download.contentName = cursor.getString(cursor.getColumnIndex("contentName"));
                download.contentType = cursor.getString(cursor.getColumnIndex("contentType"));
                download.currentBytes = cursor.getLong(cursor.getColumnIndex("currentBytes"));
                download.totalBytes = cursor.getLong(cursor.getColumnIndex("totalBytes"));
                download.uri = cursor.getString(cursor.getColumnIndex("uri"));
                download.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                download.icon = cursor.getString(cursor.getColumnIndex("imageUrl"));
                download.status = cursor.getInt(cursor.getColumnIndex("status"));
                download.timestamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                break;
            }
        }

        if (cursor != null)
            cursor.close();

        if (download != null)
            Logger.info(Downloads.class.getSimpleName(), "getdownloadsByContentId " + download.describe());
        return download;
    }

    /**
     * Reports whether at least one row exists for contentId, whatever its status; a null id
     * returns false without querying.
     */
    public static boolean isDownloaded(Context context, String contentId) {
        Logger.info(Downloads.class.getSimpleName(), "chkIsDownloads contentId = " + contentId);
        boolean result = false;
        if (contentId != null) {
            Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                    null, "contentID=?", new String[] { contentId },
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

}
