/*
 * Fetches the keyboard media for a cryptogram from the service path /sec/vk/gen_ui. In
 * accessibility mode it sends no request and returns only the built URL as "audioUrl" with type
 * "mp3". In normal mode it downloads the image synchronously through a Picasso instance that uses
 * CookieImageDownloader, and returns the PNG-encoded bytes as "media". checkParameters fills the
 * fields that run and the URL builder read, so it has to be called first. An IOException or a null
 * bitmap yields a FAILED result.
 */
package com.ixrito.pluginauthenticationkeyboard.command;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.helpers.AuthentKeyboardHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginauthenticationkeyboard.CookieImageDownloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class GenerateUIWSCommand extends BaseCommand {
    private static final String TAG = "GenerateUIWSCommand";
    private static final String GENERATE_KEYBOARD_IMAGE_PATH = "/sec/vk/gen_ui";

    public static final int MODE_NORMAL = 0;
    public static final int MODE_ACCESSIBILITY = 2;

    private String mBaseUrl;
    private String mCryptogram;
    private String mKeyboardSytle;
    private int mModeClavier;

    @Override
    public boolean checkParameters() {
        mBaseUrl = parameters.getString("baseUrl");
        mCryptogram = parameters.getString("cryptogram");
        mKeyboardSytle = parameters.getString("keyboardStyle");
        mModeClavier = parameters.getInt("modeClavier");
        // The base URL and the cryptogram are required, but the keyboard style is not checked
        // here.
        if (TextUtils.isEmpty(mBaseUrl)||TextUtils.isEmpty(mCryptogram)) {

            return false;
        }

        // Mode values other than MODE_NORMAL and MODE_ACCESSIBILITY are rejected, so run only ever
        // sees those two values.
        if(mModeClavier != GenerateUIWSCommand.MODE_ACCESSIBILITY && mModeClavier != GenerateUIWSCommand.MODE_NORMAL ){
            return false;
        }

        return true;
    }

    @Override
    protected ActionResult run() throws CommandException {

        if (mModeClavier == MODE_ACCESSIBILITY) {
            ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
            // The caller receives a URL to stream rather than downloaded data, so a failure to
            // reach it does not show up in this command.
            result.getData().putString("audioUrl",generateKeyboardImageUrl());
            result.getData().putString("type", "mp3");
            return result;
        } else{
            try{
                final Application app = BasePlugin.getPluginContext().getApplication();
                // A new Picasso instance is built on every call with CookieImageDownloader as its
                // downloader. The finally block shuts it down whether or not get() throws.
                Picasso.Builder builder = new Picasso.Builder(app);
                builder.downloader(new CookieImageDownloader(app));
                Picasso picasso = builder.build();
                Bitmap bitmap;
                try {
                    // Picasso's get() blocks until the image is loaded and refuses to run on the
                    // main thread, so this command has to execute off the UI thread.
                    bitmap = picasso.load(generateKeyboardImageUrl()).get();
                } finally {
                    picasso.shutdown();
                }
                if(bitmap != null){
                    byte[] calvier_image = AuthentKeyboardHelper.bitmapToBytes(bitmap,"png");
                    ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
                    result.getData().putByteArray("media",calvier_image);
                    result.getData().putString("type", "png");
                    return result;
                }
            }catch (IOException e){
                // Only IOException is caught. It is logged, and control falls through to the
                // FAILED result below.
                CdnLog.d(TAG,e.getMessage(),e);

            }
        }
        return new ActionResult(ActionResult.ActionResultState.FAILED);
    }


    private String generateKeyboardImageUrl(){
        StringBuilder st = new StringBuilder();

        // For example, base "B", cryptogram "abc", mode 0 and style "hr" produce
        // "B/sec/vk/gen_ui?cryptogramme=abc&modeClavier=0&vk_visuel=hr". The values are
        // concatenated as they are.
        st.append(mBaseUrl+GENERATE_KEYBOARD_IMAGE_PATH+"?");
        st.append("cryptogramme="+mCryptogram+"&");
        st.append("modeClavier="+mModeClavier+"&");
        st.append("vk_visuel="+mKeyboardSytle);
        return st.toString();
    }

}
