/*
 * Turns a file or content URI into a file system path. getPathFromUri is only a second name for
 * the same lookup. queryDataColumn is the only step that queries the content resolver. It catches
 * every exception it meets, so a failing provider just leads on to the URI-path fallback.
 */
package bt.xh.com.pritevo.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtil {

    /**
     * The file path behind a file or content URI: a primary-storage document, else the provider's
     * _data column, else the URI's own path.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // A document ID such as "primary:Download/a.torrent" splits into the volume and the
            // relative path, giving the external storage directory plus "/Download/a.torrent".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // The length check covers an ID with no colon. Other volumes, and IDs that fail the
            // check, fall through to the column query.
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        }
        String path = queryDataColumn(context, uri);
        return path != null ? path : uri.getPath();
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getFilePathFromUri(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // Asks only for the _data column. A provider without it may throw from the query or
            // from getColumnIndexOrThrow; the catch turns either case into null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            DebugLog.getInstance().logError(e);
        } finally {
            // Closing in finally releases the cursor on the return path as well as after an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
