package uts.sdk.modules.photoSelector;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media for the selector: files put in the app's storage and listed in a MediaStore
 * (authority "media") that answers the selector's queries with their rows.
 */
public class DeviceMedia extends ContentProvider {
    private static final List<Map<String, Object>> rows = new ArrayList<>();

    private static long lastTime;

    /**
     * Lets a second pass on the device clock, past any earlier test's time: the selector ignores
     * taps that come within 600 ms of the one before.
     */
    public static void aWhileLater() {
        long now = SystemClock.elapsedRealtime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(now, lastTime) + 1000 - now));
        lastTime = SystemClock.elapsedRealtime();
        ShadowLooper.idleMainLooper();
    }

    /** A MediaStore with no media yet. */
    public static void install() {
        rows.clear();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** A JPEG photo of the given size in the app's pictures folder. */
    public static File putImage(Context context, String name, int width, int height) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        add(file, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg", width, height, 0);
        // its content URI opens the file
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size()), () -> {
                    try {
                        return new FileInputStream(file);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
        return file;
    }

    /**
     * An MP4 video of the given size and length in the app's movies folder, whose first frame the
     * device's decoder gives as a plain colour.
     */
    public static File putVideo(Context context, String name, int width, int height, long durationMs) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64 * 1024]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 0, frame);
        add(file, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4", width, height, durationMs);
        return file;
    }

    private static void add(File file, int mediaType, String mimeType, int width, int height, long duration) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("_id", (long) rows.size() + 1);
        row.put("_data", file.getAbsolutePath());
        row.put("media_type", mediaType);
        row.put("mime_type", mimeType);
        row.put("width", width);
        row.put("height", height);
        row.put("duration", duration);
        row.put("_size", file.length());
        row.put("_display_name", file.getName());
        row.put("bucket_id", (long) file.getParent().hashCode());
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("date_added", System.currentTimeMillis() / 1000);
        row.put("orientation", 0);
        rows.add(row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The rows of the media types named in the selection arguments, newest first, in pages of
     * "LIMIT offset OFFSET".
     */
    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<String> types = Arrays.asList(queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS));
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (types.contains(String.valueOf(row.get("media_type")))) matching.add(0, row);
        }
        String[] page = queryArgs.getString(ContentResolver.QUERY_ARG_SQL_LIMIT, matching.size() + " offset 0").split(" offset ");
        int from = Math.min(Integer.parseInt(page[1]), matching.size());
        for (Map<String, Object> row : matching.subList(from, Math.min(from + Integer.parseInt(page[0]), matching.size()))) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** What the selector asks with a plain selection (an image's orientation): no rows. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return new MatrixCursor(projection);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
