/*
 * Static helpers that keep subscription rows, keyed by subscriptionID, through the ContentResolver
 * at the subscription path of the provider authority. Insert and delete map the resolver result to
 * a 0/1 status. getAllSubscriptions returns every row as a JSON array string, and
 * getSubscriptionParams flattens only the param column into one delimited string. Both readers
 * sort by subscriptionID DESC, so they list rows in the same order.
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

public final class Subscription {
    public static final Uri SUBSCRIPTION_URI = Uri
            .parse("content://com.zalvafen.video.cctvvariety.provider.RichMediaProvider/subscription");

    // Returns 0 on success, 1 on failure.
    public static int deleteBySubscriptionId(final Context context, final String subscriptionId) {
        Logger.debug("Subscription", "deleteContentId");
        final ContentResolver contentResolver = context.getContentResolver();
        final String[] selectionArgs = {
                subscriptionId
        };
        // A count above zero means at least one row matched. Deleting an unknown id removes
        // nothing and returns 1.
        final int delete = contentResolver.delete(SUBSCRIPTION_URI, "subscriptionID=?", selectionArgs);
        if (delete > 0) {
            return 0;
        }
        return 1;
    }

    public static int insertSubscription(final Context context, final String subscriptionId,
            final String subscriptionParam) {
        Logger.debug("Subscription", "subscriptionId = " + subscriptionId + "\nsubscriptionParam = " + subscriptionParam);
        final ContentValues values = new ContentValues();
        // subscriptionID is UNIQUE NOT NULL in the table, so SQLite refuses a repeated or missing
        // id rather than storing a second row.
        values.put("subscriptionID", subscriptionId);
        values.put("subscriptionParam", subscriptionParam);
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver.insert(SUBSCRIPTION_URI, values) != null) {
            return 0;
        }
        return 1;
    }

    public static String getAllSubscriptions(final Context context) {
        Logger.debug("Subscription", "getAllSubscription");
        final ContentResolver contentResolver = context.getContentResolver();
        final String sortOrder = "subscriptionID DESC";
        // subscriptionID is TEXT, so the descending sort compares it as text: "b" comes before
        // "a", and "9" before "10".
        final Cursor query = contentResolver.query(SUBSCRIPTION_URI, null, null, null, sortOrder);
        final JSONArray subscriptionArray = new JSONArray();
        // With a null or empty cursor the loop never runs and the result is "[]".
        if (query != null && query.getCount() > 0) {
            while (query.moveToNext()) {
                final JSONObject subscription = new JSONObject();
                try {
                    subscription.put("subscriptionID", query.getString(query.getColumnIndex("subscriptionID")));
                    subscription.put("subscriptionParam",
                            query.getString(query.getColumnIndex("subscriptionParam")));
                    subscriptionArray.put(subscription);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (query != null) {
            query.close();
        }
        Logger.debug("Subscription", "getAllSubscription " + subscriptionArray.toString());
        return subscriptionArray.toString();
    }

    // Joins all subscription params with "|".
    public static String getSubscriptionParams(final Context context) {
        final StringBuffer paramsBuffer = new StringBuffer();
        final ContentResolver contentResolver = context.getContentResolver();
        final String sortOrder = "subscriptionID DESC";
        final Cursor query = contentResolver.query(SUBSCRIPTION_URI, null, null, null, sortOrder);
        // With no rows, or a null cursor, the method returns the empty string.
        if (query != null && query.getCount() > 0) {
            while (query.moveToNext()) {
                paramsBuffer.append(query.getString(query.getColumnIndex("subscriptionParam")));
                // Checking isLast puts the separator only between values, so params "x", "y" and
                // "z" give "x|y|z" with no trailing bar. Values are appended as they are, with no
                // escaping of "|".
                if (!query.isLast()) {
                    paramsBuffer.append("|");
                }
            }
        }
        // The cursor is closed whether or not any rows were read, before the joined string is
        // returned.
        if (query != null) {
            query.close();
        }
        return paramsBuffer.toString();
    }
}
