package com.talrono.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * The file path behind a picked picture: a file: Uri's own path, or for a content: Uri the
     * file its provider names.
     */
    public static String getPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** Copies source to out through out.part, so out is replaced only by a complete copy. */
    public static void copyFile(File source, File out) throws IOException {
        File part = new File(out.getPath() + ".part");
        try {
            copyStream(new FileInputStream(source), new FileOutputStream(part));
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (out.exists())
            out.delete();
        part.renameTo(out);
    }
}
