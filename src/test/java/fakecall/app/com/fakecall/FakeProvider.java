/*
 * Lets a test register a content provider under a real authority so the app's ContentResolver
 * calls reach canned data. serve() fixes the columns and rows returned for one exact uri, insert()
 * records each uri and values pair in order for inserted() to filter, and openFile() backs each
 * opened uri with a new temp file that file() hands back.
 */
package fakecall.app.com.fakecall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test stand-in for one of the device's stores (contacts, media, SMS, MMS): answers queries with
 * the rows a test serves for a uri, keeps what is inserted, and backs openOutputStream with a file.
 */
public class FakeProvider extends ContentProvider {
    public final List<Uri> insertedUris = new ArrayList<>();
    public final List<ContentValues> insertedValues = new ArrayList<>();
    /**
     * Keyed by uri string, so a query matches only the exact served uri; a child uri or one with a
     * query part gets nothing.
     */
    private final Map<String, Object[][]> rows = new HashMap<>();
    private final Map<String, String[]> columns = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();

    public static FakeProvider register(String authority) {
        // Builds the provider through Robolectric and registers it under authority, so the
        // resolver sends that authority's calls here.
        return Robolectric.buildContentProvider(FakeProvider.class).create(authority).get();
    }

    /** Serves these rows to every query of uri, whatever its selection. */
    public void serve(Uri uri, String[] names, Object[]... values) {
        columns.put(uri.toString(), names);
        rows.put(uri.toString(), values);
    }

    /** Values inserted under uris starting with prefix, in order. */
    public List<ContentValues> inserted(String prefix) {
        List<ContentValues> result = new ArrayList<>();
        for (int i = 0; i < insertedUris.size(); i++) {
            // The two lists are filled together, so index i in one matches index i in the other.
            if (insertedUris.get(i).toString().startsWith(prefix)) result.add(insertedValues.get(i));
        }
        return result;
    }

    public File file(Uri uri) {
        return files.get(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] names = columns.get(uri.toString());
        // An uri that was never served yields a null cursor instead of an empty one.
        if (names == null) return null;
        MatrixCursor cursor = new MatrixCursor(names);
        // A new cursor per query, so repeated queries each start before the first row.
        for (Object[] row : rows.get(uri.toString())) cursor.addRow(row);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        insertedUris.add(uri);
        insertedValues.add(values);
        return Uri.withAppendedPath(uri, String.valueOf(insertedUris.size()));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            File file = File.createTempFile("part", ".bin");
            // Each open replaces the file recorded for that uri, so file() returns the latest one.
            files.put(uri.toString(), file);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
