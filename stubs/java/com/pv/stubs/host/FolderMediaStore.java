package com.pv.stubs.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.pv.stubs.nmc.FolderMediaServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Android's media provider (authority "media"), which Robolectric does not have: its
 * video table (content://media/external/video/media) lists the video files of a folder and its
 * subfolders, named by the system property media.stub.folder (default stubs/media), or by
 * {@link #folder}, with durations read from an MP4's movie header. A query takes a projection, a
 * selection "column LIKE ?" (with % wildcards) and the "limit" parameter "first, amount"; other
 * tables answer with no rows. Register it with
 * Robolectric.setupContentProvider(FolderMediaStore.class, "media").
 */
public class FolderMediaStore extends ContentProvider {

    public static volatile File folder = new File(System.getProperty("media.stub.folder", "stubs/media"));

    static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "mime_type", "_size",
        "duration", "mini_thumb_magic", "description", "datetaken", "date_modified"};
    static final Pattern LIKE = Pattern.compile("\\s*(\\w+)\\s+LIKE\\s+\\?\\s*", Pattern.CASE_INSENSITIVE);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] cols = projection == null ? COLUMNS : projection;
        MatrixCursor result = new MatrixCursor(cols);
        if (!uri.getPath().endsWith("/video/media")) {
            return result;
        }
        List<File> files = new ArrayList<File>();
        list(folder, files);
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            String name = f.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            rows.add(new Object[] {i + 1, f.getAbsolutePath(), name, name.substring(0, name.lastIndexOf('.')),
                "video/" + (ext.equals("3gp") ? "3gpp" : ext.equals("mkv") ? "x-matroska" : ext),
                f.length(), millis(FolderMediaServer.duration(f)), 0L, null, f.lastModified(), f.lastModified() / 1000});
        }
        if (selection != null) {
            Matcher m = LIKE.matcher(selection);
            if (!m.matches()) {
                throw new IllegalArgumentException("selection not supported: " + selection);
            }
            int col = Arrays.asList(COLUMNS).indexOf(m.group(1));
            Pattern p = Pattern.compile(Pattern.quote(args[0]).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            rows.removeIf(r -> r[col] == null || !p.matcher(String.valueOf(r[col])).matches());
        }
        String limit = uri.getQueryParameter("limit");
        int first = 0;
        int amount = rows.size();
        if (limit != null) {
            String[] parts = limit.split(",");
            amount = Integer.parseInt(parts[parts.length - 1].trim());
            first = parts.length > 1 ? Integer.parseInt(parts[0].trim()) : 0;
        }
        for (int i = first; i < rows.size() && i < first + amount; i++) {
            Object[] values = new Object[cols.length];
            for (int c = 0; c < cols.length; c++) {
                int at = Arrays.asList(COLUMNS).indexOf(cols[c]);
                values[c] = at < 0 ? null : rows.get(i)[at];
            }
            result.addRow(values);
        }
        return result;
    }

    /** A duration "H:MM:SS" (from an MP4's movie header) in milliseconds; 0 for none. */
    private static long millis(String duration) {
        long s = 0;
        for (String part : duration == null ? new String[0] : duration.split(":")) {
            s = s * 60 + Long.parseLong(part);
        }
        return s * 1000;
    }

    /** The video files under dir and its subfolders, in name order. */
    private static void list(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory()) {
                list(f, out);
            } else if (n.matches(".*\\.(mp4|m4v|3gp|mkv|webm|mov|avi)")) {
                out.add(f);
            }
        }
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
