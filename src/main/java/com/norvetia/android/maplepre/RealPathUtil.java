/*
 * Turns a content Uri for an image into a filesystem path by reading the MediaStore DATA column,
 * with one method per platform range as named. The API 19 variant takes the document id from a
 * documents Uri, keeps the part after the first colon and looks it up as an _ID in the external
 * images table. The other two query the given Uri directly. The API 19 variant returns "" when
 * nothing is found, while the other two return null.
 */
package com.norvetia.android.maplepre;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtil
{
    /**
     * Returns "" when the document id has no colon or no image row has that _ID.
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API19(Context context, Uri uri){
        String filePath = "";
        // getDocumentId throws IllegalArgumentException when the Uri is not a document Uri.
        String wholeID = DocumentsContract.getDocumentId(uri);

        // Split at colon, use second item in the array
        String[] parts = wholeID.split(":");
        // For an id like "image:42", parts is ["image", "42"] and "42" is looked up; an id with no
        // colon returns early.
        if (parts.length < 2) {
            return filePath;
        }
        String id = parts[1];

        String[] column = { MediaStore.Images.Media.DATA };

        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        // The id is bound to the ? placeholder as a selection argument, and only the DATA column
        // is requested.
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{ id }, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    /**
     * Calling loadInBackground directly runs the query on the calling thread. Returns the first
     * row's DATA value, or null when the cursor is null or empty.
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        if(cursor != null){
            try {
                int column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                }
            } finally {
                // Closing in finally also covers the case where getColumnIndexOrThrow throws
                // because DATA is absent.
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Runs the same lookup through ContentResolver.query. Returns null for a null cursor or no
     * rows, and the finally closes the cursor on every return path.
     */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri){

        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column_index
                    = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }
}
