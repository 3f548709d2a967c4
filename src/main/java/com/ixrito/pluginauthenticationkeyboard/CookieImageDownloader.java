package com.ixrito.pluginauthenticationkeyboard;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Implementation of Picasso class allowing to add cookies in HttpUrlConnection.
 * Configure this class in Picasso.Builder to allow downloading image using cookies.
 * This class must be used when authentication to get image with URL is done with cookie exchange process.
 */
public class CookieImageDownloader extends UrlConnectionDownloader {

    public CookieImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection openConnection(Uri uri) throws IOException {
        HttpURLConnection conn = super.openConnection(uri);

        // Cookies are chosen by host only, so path or port does not affect which cookies are sent.
        String cookies = CookieHelper.getCookies(uri.getHost());
        if (!TextUtils.isEmpty(cookies)){

            // Drop a leading "; " separator
            if(cookies.startsWith("; ")){
                // For example "; a=1; b=2" becomes "a=1; b=2"; only the first separator is
                // removed.
                cookies = cookies.replaceFirst("; ", "");
            }

            // Set only when cookies exist, so a request with no cookies carries no Cookie header.
            conn.setRequestProperty("Cookie", cookies);
        }
        return conn;
    }
}
