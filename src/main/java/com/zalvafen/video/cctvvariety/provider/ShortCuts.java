/*
 * Static helpers that read and write shortcut rows through the ContentResolver at the shortcuts
 * path of the provider authority, with each shortcut identified by its contentID. Insert and
 * delete report a 0/1 status code, and the listing turns every row into a JSON object inside one
 * array string, so callers receive text rather than a cursor. No state is kept between calls.
 */
package com.zalvafen.video.cctvvariety.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvafen.video.cctvvariety.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShortCuts {

    public static final Uri SHORTCUTS_URI = Uri
            .parse("content://com.zalvafen.video.cctvvariety.provider.RichMediaProvider/shortcuts");

    // Returns 0 on success, 1 on failure.
    public static int deleteByContentId(final Context context, final String contentId) {
        Logger.debug("ShortCuts", "deleteContentId");
        final ContentResolver contentResolver = context.getContentResolver();
        final String[] selectionArgs = {
                contentId
        };
        // An id with no matching row gives a count of 0 and so the failure code 1. An id matching
        // one row gives 1 and so the success code 0.
        final int delete = contentResolver.delete(SHORTCUTS_URI, "contentID=?", selectionArgs);
        if (delete > 0) {
            return 0;
        }
        return 1;
    }

    public static int insertShortCut(final Context context, final String contentId, final int contentType,
            final String uri, final String contentIcon) {
        Logger.debug("ShortCuts", "contentId = " + contentId + "\ncontentType = " + contentType + "\nUrl = " + uri
                + "\ncontentIcon = " + contentIcon);
        final ContentValues values = new ContentValues();
        // The shortcuts table declares contentID UNIQUE NOT NULL, so SQLite refuses a second row
        // with the same contentID or a row without one.
        values.put("contentID", contentId);
        values.put("contentType", Integer.valueOf(contentType));
        values.put("uri", uri);
        values.put("imageUrl", contentIcon);
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver.insert(SHORTCUTS_URI, values) != null) {
            return 0;
        }
        return 1;
    }

    public static String getAllShortCuts(final Context context) {
        Logger.debug("ShortCuts", "getAllShortCuts");
        final ContentResolver contentResolver = context.getContentResolver();
        Logger.debug("ShortCuts", "getAllShortCuts 1");
        final String sortOrder = "contentID DESC";
        // A null projection, selection and arguments fetch every column of every row. Because
        // contentID is TEXT, DESC compares it as text, so "9" sorts ahead of "10".
        final Cursor query = contentResolver.query(SHORTCUTS_URI, null, null, null, sortOrder);
        Logger.debug("ShortCuts", "getAllShortCuts 3");
        final JSONArray contentArray = new JSONArray();
        Logger.debug("ShortCuts", "getAllShortCuts 2");
        // A null or empty cursor skips the loop, and the method then returns the string "[]".
        if (query != null && query.getCount() > 0) {
            while (query.moveToNext()) {
                final JSONObject content = new JSONObject();
                try {
                    content.put("contentID", query.getString(query.getColumnIndex("contentID")));
                    // contentType is stored as INTEGER and read back as a long, so it appears in
                    // the JSON as a number rather than a string.
                    content.put("contentType", query.getLong(query.getColumnIndex("contentType")));
                    content.put("uri", query.getString(query.getColumnIndex("uri")));
                    content.put("imageUrl", query.getString(query.getColumnIndex("imageUrl")));
                    contentArray.put(content);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The cursor is closed on both the empty and the filled path before the array is turned
        // into text.
        if (query != null) {
            query.close();
        }
        Logger.debug("ShortCuts", "getAllShortCuts " + contentArray.toString());
        return contentArray.toString();
    }
}
