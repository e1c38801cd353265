package app.route.impl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands files to the apps a share goes to, read-only, as content:// URIs. A file to share is first
 * copied into cache/share, and only files there are served.
 */
public class ShareFileProvider extends ContentProvider {

    /**
     * uriFor puts this authority into every URI it builds, so those URIs resolve to this provider
     * only under this exact string.
     */
    static String authority(Context context) {
        return context.getPackageName() + ".routefiles";
    }

    private static File shareDir(Context context) {
        return new File(context.getCacheDir(), "share");
    }

    /** Copies file into the shared folder and gives its URI; null when it can't be read. */
    static Uri uriFor(Context context, File file) {
        // Only the file name is kept, so a second file with the same name overwrites the earlier
        // copy, and both shares get the same URI.
        File copy = new File(shareDir(context), file.getName());
        copy.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } catch (IOException e) {
            // Any read or write failure gives null, which shareApp skips when it collects URIs.
            return null;
        }
        return new Uri.Builder().scheme("content").authority(authority(context)).appendPath(copy.getName()).build();
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        File dir = shareDir(getContext());
        File file = new File(dir, String.valueOf(uri.getLastPathSegment()));
        // The parent check keeps lookups inside cache/share: a segment that does not resolve to a
        // direct child of that folder, or names no regular file, gives FileNotFoundException.
        if (!dir.equals(file.getParentFile()) || !file.isFile()) throw new FileNotFoundException(uri.toString());
        return file;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is opened read-only whatever mode the caller asks for.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            // An unknown URI gives no cursor rather than an exception.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // One row with the copy's name and byte length, whatever projection was asked for.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // Example: a URI ending in report.png gives extension png and the type image/png; no
        // extension, or one the map does not know, gives the generic binary type.
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
