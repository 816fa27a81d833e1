/*
 * Serves files packaged in the app's assets through the content-provider interface and reports
 * every one as image/jpeg. The URI path, minus its leading slash, is the asset name. openAssetFile
 * and openTypedAssetFile open it as a descriptor and turn any IOException into a
 * FileNotFoundException with a localized message, while query returns a one-row cursor describing
 * it. The AssetManager is only set in onCreate, so the open and query methods depend on onCreate
 * having run. Insert, update and delete change nothing.
 */
package com.mivorio.dev295341.app767228;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * Formats the URI into the unable_to_open_file string, fetched through the application
     * instance, for each FileNotFoundException thrown here.
     */
    private static String buildOpenErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        this.assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // A URI whose path is /photos/a.jpg gives the asset name photos/a.jpg.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
        try {
            // openFd only works for assets stored uncompressed in the package, so a compressed
            // asset raises IOException and ends up as FileNotFoundException.
            return this.assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
        try {
            return this.assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);
        long size = 0;
        if (path != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = this.assetManager.openFd(path);
                if (assetFileDescriptor != null) {
                    // Only the length is needed, so the descriptor is closed at once; if openFd
                    // throws, size stays 0.
                    size = assetFileDescriptor.getLength();
                    assetFileDescriptor.close();
                } else {
                    size = 0;
                }
            } catch (IOException e) {
            }
        }
        // A missing asset, a failed open or a zero length all leave size at 0, and then the _size
        // column is left out rather than reported as 0.
        String[] columns = size == 0 ? new String[]{"_display_name", "mime_type", "_data"} : new String[]{"_display_name", "_size", "mime_type", "_data"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        if (size == 0) {
            // Display name and _data both hold the URI's last path segment, so photos/a.jpg
            // reports a.jpg.
            matrixCursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            matrixCursor.addRow(new Object[]{uri.getLastPathSegment(), Long.valueOf(size), "image/jpeg", uri.getLastPathSegment()});
        }
        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
