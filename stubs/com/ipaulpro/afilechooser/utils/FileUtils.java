// Small replacement for aFileChooser's FileUtils, written from the activity's calls.
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        return intent.addCategory(Intent.CATEGORY_OPENABLE);
    }

    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The resolver answers only content: URIs, with null for any other.
        String[] data = { MediaStore.MediaColumns.DATA };
        try (Cursor cursor = context.getContentResolver().query(uri, data, null, null, null)) {
            int column = cursor == null ? -1 : cursor.getColumnIndex(data[0]);
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        }
    }
}
