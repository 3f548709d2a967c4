package com.ixrito.composer.coreapi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * This class is a helper dedicated to handle `file://` URIs prohibition on Android Nougat.
 */
public final class AndroidNougatUtil {
    private AndroidNougatUtil() {
        // Nothing here.
    }

    /**
     * Get a proper Intent to act on a file depending on the running Android version.
     * This is the way we prevent the system from crashing on {@code file://} URIs
     * prohibition on Android Nougat.
     * This is but a wrapper to {@link Intent#setDataAndType(Uri, String)}.
     * @param file the file to view
     * @param mimeType the MIME type of the file
     * @return a new Intent with proper data and type set for a {@link Intent#ACTION_VIEW} action.
     */
    public static Intent getProperFileActionViewIntent(final Context context, final File file, final String mimeType) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri fileUri;
        // Besides, we also need to set a flag to allow read access to the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileUri = getUriFromFile(context, file);
            intent.setDataAndType(fileUri, mimeType);
        } else {
            fileUri = Uri.fromFile(file);
            intent.setDataAndType(fileUri, mimeType);
        }
        return intent;
    }

    /**
     * Gets the content {@link Uri} for a {@link File}.
     * @param context the context used to resolve the provider authority
     * @param file the file to share
     * @return the file's Uri.
     */
    public static Uri getUriFromFile(final Context context, final File file) {
        // The authority is "<package name>.provider" and must match the provider declared in the
        // manifest; getUriForFile throws IllegalArgumentException when the file is outside the
        // provider's configured paths.
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
                file);
    }


}
