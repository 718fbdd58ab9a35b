/*
 * Keeps a short list of search keywords in the provider's history table, storing each one in the
 * context column. addHistory refreshes a keyword that already exists, or trims the list to make
 * room and then inserts a new one. getHistoryJson returns the stored keywords as a JSON array.
 * Both methods rely on the provider's default timeStamp DESC order and on the provider stamping
 * the current time on insert and update.
 */
package com.zalvafen.video.cctvvariety.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalvafen.video.cctvvariety.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * history table
 *
 */
public final class History implements BaseColumns {
	
	public static final Uri CONTENT_URI = Uri.parse(
			"content://com.zalvafen.video.cctvvariety.provider.RichMediaProvider/history");
	
	// Clear History;
		public static int clearHistory(Context ct){
			ContentResolver cr = ct.getContentResolver();
			// Passing no selection deletes every history row; the return value is the number of
			// rows removed.
			return cr.delete(CONTENT_URI, null, null);
		}
		
	// Add history; keeps at most 10 entries
		public static void addHistory(Context ct,String keyword){
			ContentResolver cr = ct.getContentResolver();
			Uri uri = CONTENT_URI;
			
			Logger.info(History.class.getSimpleName(), uri.toString());
			ContentValues values = new ContentValues();
			if (keyword != null && keyword.length() > 0) {
				values.put("context", keyword);
				Logger.info(History.class.getSimpleName(), keyword);
				Cursor c = cr.query(uri, null, "context=?",
						new String[] { keyword }, null);
				if (c != null && c.getCount() > 0) {
					// Updating an existing keyword lets the provider rewrite its timeStamp, which
					// moves it to the front of the newest-first order without adding a duplicate.
					cr.update(uri, values, "context=?", new String[] { keyword });
				} else {
					
					c = cr.query(uri, new String[] { _ID }, null, null, null);
					
					// With no sort order the provider sorts by timeStamp descending, so the last
					// row is the oldest. At 10 or more rows that oldest row is deleted before the
					// insert, so 10 rows become 9 and then 10 again.
					if (c != null && c.getCount()>=10) {
						c.moveToLast();
						cr.delete(uri, _ID + "=?",
								new String[] { c.getString(0) });
					}
					cr.insert(uri, values);
				}
				if (c != null) {
					c.close();
					c = null;
				}
			}
			
		}
		
	// get history
		public static String getHistoryJson(Context ct) throws JSONException{
            ContentResolver cr = ct.getContentResolver();
            Uri uri = CONTENT_URI;
            String[] columns = {"context"};
			Logger.info(History.class.getSimpleName(), columns.toString());
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            JSONObject obj = null;
            JSONArray array = new JSONArray();
            // Leaving the sort order null also means the provider's timeStamp DESC default
            // applies, so the array lists the most recent keyword first.
            Cursor c = cr.query(uri, columns, selection, selectionArgs, sortOrder);
            if(c!=null && c.getCount()>0){
                while(c.moveToNext()){
                	obj = new JSONObject();
                    String context = c.getString(0);
					Logger.info(History.class.getSimpleName(), context);
                    obj.put("context", context);
                    array.put(obj);
                }
            }
            if(c!=null){
                c.close();
                c = null;
            }
            return array.toString();
        }
		
}
