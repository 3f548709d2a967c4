/*
 * A LinearLayout that fetches ad content from the plugin context's ad provider command, keyed by
 * its identifier. It shows that content either as a base64-decoded image or, when no usable image
 * arrives, as centred text. Each successful result also stores url, urlTarget and idMenu. A touch
 * released on the created child view passes these values to a command request. The optional
 * listener is told about clicks and successful loads. requestAdAndInsertInImageView puts the image
 * into a caller-supplied ImageView instead of adding its own.
 */
package com.ixrito.composer.coreapi.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AdView extends LinearLayout implements View.OnTouchListener {

    public interface OnAdEventListener {
        void onAdClicked();
        void onLoadedSuccessfully();
    }

    public enum TypeOfAd {
        AD_VIEW_TYPE_TEXT,
        AD_VIEW_TYPE_IMAGE
    }

    private static final String TAG = "AdView";

    /**
     * May be null; every call site checks it before use.
     */
    private OnAdEventListener eventListener;

    /**
     * Sent to the provider as adAreaIdentifier. When it is null or empty, both request methods
     * return without doing anything.
     */
    private String identifier;
    /**
     * Applied to each child view this class creates; it stays 0 with the three view constructors.
     */
    private int backgroundColor;

    /**
     * These four values are overwritten from the result bundle on each successful response and
     * read when the ad is clicked.
     */
    private String text;
    private String url;
    private String urlTarget;
    private String idMenu;

    /**
     * Stays null until loadImage or loadText succeeds.
     */
    private TypeOfAd type;

    /** Default constructors */

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Constructors */

    public AdView(Context context, @NonNull String identifier, int backgroundColor) {
        // This is the only constructor that sets the identifier. An AdView built with the other
        // constructors never issues a request.
        super(context);
        this.identifier = identifier;
        this.backgroundColor = backgroundColor;
    }

    /** Private methods */

    private void didClickOnAd() {
        // The listener is notified before the related command is built, even when that command
        // does not run.
        if (eventListener != null) eventListener.onAdClicked();
        triggerRelatedAction(url, urlTarget, idMenu);
    }

    @Nullable
    private Observable<ActionResult> getAdProviderObservable() {
        if (TextUtils.isEmpty(this.identifier)) return null;

        // Built an Observable<ActionResult> fetching the content to display
        final CommandRequest commandRequest = BasePlugin.getPluginContext().getAdProviderCommandRequest();
        // Writes the identifier into the parameters of the request obtained from the plugin
        // context, then runs that request.
        commandRequest.getParameters().putString("adAreaIdentifier", this.identifier);
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }

    private void launchUrlInWebview(@NonNull String insideUrl) {
        // Opens the URL in the app's webview screen, using the identifier as subtitle. When the
        // plugin context cannot navigate there, it falls back to an ACTION_VIEW intent.
        NavigationRequest navigationRequest = new NavigationRequest(ConsumedNavigationName.getUnsafeConsumedNavigationName("webview/default"));
        navigationRequest.getParameters().putString("insideUrl", insideUrl);
        navigationRequest.getParameters().putString("headerTitle", "Advertisement");
        navigationRequest.getParameters().putString("headerSubtitle", this.identifier);

        if (BasePlugin.getPluginContext().canNavigateTo(navigationRequest)) {
            BasePlugin.getPluginContext().navigateTo(navigationRequest).subscribe(new DefaultObserver<>());
        } else {
            // Fallback to external navigation
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(insideUrl));
            getContext().startActivity(intent);
        }
    }

    /**
     * Returns false on a null string, malformed base64 or zero decoded bytes, which lets the
     * caller fall back to text.
     */
    private boolean loadImage(String stringifiedImage) {
        if (stringifiedImage == null) return false;

        byte[] image;
        try {
            image = Base64.decode(stringifiedImage, Base64.DEFAULT);
        } catch (IllegalArgumentException ex) {
            CdnLog.e(TAG, "Malformed base64 string");
            return false;
        }

        if (image.length > 0) {
            // Build the ImageView with requested image
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            Bitmap myBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            ImageView myImage = new ImageView(getContext());
            myImage.setBackgroundColor(this.backgroundColor);
            myImage.setImageBitmap(myBitmap);
            myImage.setLayoutParams(imageParams);
            // FIT_XY stretches the bitmap to fill the match-parent bounds set above.
            myImage.setScaleType(ImageView.ScaleType.FIT_XY);
            myImage.setAdjustViewBounds(true);
            myImage.setClickable(true);
            // With this view as the touch listener, a release on the image reaches didClickOnAd.
            myImage.setOnTouchListener(this);
            this.addView(myImage);

            // The type is recorded only after the view has been added.
            this.type = TypeOfAd.AD_VIEW_TYPE_IMAGE;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same decoding rules as loadImage, but only sets the bitmap. It adds no view and
     * sets neither the type nor a touch listener.
     */
    private boolean loadImageInImageView(String stringifiedImage, @NonNull ImageView imageView) {
        if (stringifiedImage == null) return false;

        byte[] image;
        try {
            image = Base64.decode(stringifiedImage, Base64.DEFAULT);
        } catch (IllegalArgumentException ex) {
            CdnLog.e(TAG, "Malformed base64 string");
            return false;
        }

        if (image.length > 0) {
            Bitmap myBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            imageView.setImageBitmap(myBitmap);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Null or empty text returns false and adds nothing.
     */
    private boolean loadText(String text){
        if (TextUtils.isEmpty(text)) return false;
        // Build the textView with requested text
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        TextView myText = new TextView(getContext());
        myText.setText(text);
        myText.setLayoutParams(textParams);
        myText.setBackgroundColor(backgroundColor);
        myText.setGravity(Gravity.CENTER);
        myText.setClickable(true);
        myText.setOnTouchListener(this);
        this.addView(myText);

        this.type = TypeOfAd.AD_VIEW_TYPE_TEXT;

        return true;
    }

    /**
     * The provider runs on a new thread, and results are delivered on the io scheduler.
     */
    private void requestAd() {
        Observable<ActionResult> observable = getAdProviderObservable();
        if (observable == null) return;

        // Build the ImageView with requested image
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<ActionResult>() {
                    @Override
                    public void onCompleted() {
                        CdnLog.e(TAG, "Completed " + AdView.this.identifier);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // TODO: propagate the error
                        CdnLog.e(TAG, "Error loading AdView data with identifier " + AdView.this.identifier, e);
                    }

                    @Override
                    public void onNext(ActionResult actionResult) {
                        // TODO: better way to check that data was correctly loaded?
                        if (actionResult.getState() != ActionResult.ActionResultState.SUCCEED) {
                            // Non-SUCCEED results are dropped silently, and the listener is not
                            // notified.
                            return;
                        }

                        AdView.this.text = actionResult.getData().getString("text");
                        AdView.this.url = actionResult.getData().getString("url");
                        AdView.this.urlTarget = actionResult.getData().getString("urlTarget");
                        AdView.this.idMenu = actionResult.getData().getString("idMenu");

                        String receivedImage = actionResult.getData().getString("imageData");

                        // The image is preferred. For example, with imageData null and text
                        // "Sale", loadImage returns false, loadText returns true, the type becomes
                        // TEXT and the listener fires.
                        boolean success = loadImage(receivedImage);
                        if (!success) success = loadText(text);

                        if (success && eventListener != null) eventListener.onLoadedSuccessfully();
                    }
                });
    }

    /**
     * The three values are attached and run only when the URL resolves to a CommandRequest;
     * otherwise the click has no further effect.
     */
    private void triggerRelatedAction(String url,String urlTarget, String idMenu) {
        final ActionRequest adProviderActionRequest =
                ActionRequest.getActionRequestFromUrl("cmd://teldatecAction");

        if (adProviderActionRequest instanceof CommandRequest) {
            adProviderActionRequest.getParameters().putString("urlTarget", urlTarget);
            adProviderActionRequest.getParameters().putString("url", url);
            adProviderActionRequest.getParameters().putString("idMenu", idMenu);
            BasePlugin.getPluginContext().runCommand((CommandRequest)adProviderActionRequest);
        }
    }

    /** Getters */

    public OnAdEventListener getAdEventListener() {
        return this.eventListener;
    }

    public TypeOfAd getTypeOfAd() {
        return this.type;
    }

    /** Touch management */

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP counts, so one press-and-release triggers exactly one click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            didClickOnAd();
        }
        // Returning false leaves the event unconsumed, so the child view's normal touch handling
        // still runs.
        return false;
    }

    /**
     * Unlike requestAd, results here are delivered on the main thread.
     */
    public void requestAdAndInsertInImageView(@NonNull ImageView imageView) {
        Observable<ActionResult> observable = getAdProviderObservable();
        if (observable == null) return;

        // Build the ImageView with requested image
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ActionResult>() {
                    @Override
                    public void onCompleted() {
                        CdnLog.e(TAG, "Completed " + AdView.this.identifier);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // TODO: propagate the error
                        CdnLog.e(TAG, "Error loading AdView data with identifier " + AdView.this.identifier, e);
                    }

                    @Override
                    public void onNext(ActionResult actionResult) {
                        // TODO: better way to check that data was correctly loaded?
                        if (actionResult.getState() != ActionResult.ActionResultState.SUCCEED) {
                            return;
                        }

                        AdView.this.text = actionResult.getData().getString("text");
                        AdView.this.url = actionResult.getData().getString("url");
                        AdView.this.urlTarget = actionResult.getData().getString("urlTarget");
                        AdView.this.idMenu = actionResult.getData().getString("idMenu");

                        String receivedImage = actionResult.getData().getString("imageData");

                        // When no image can be decoded, the text fallback adds a TextView to this
                        // layout, not to the given ImageView.
                        boolean success = loadImageInImageView(receivedImage, imageView);
                        if (!success) success = loadText(text);

                        if (success && eventListener != null) eventListener.onLoadedSuccessfully();
                    }
                });
    }

    /** Setters */

    public void setOnAdEventListener(OnAdEventListener listener) {
        // Replaces any earlier listener; passing null turns the callbacks off.
        this.eventListener = listener;
    }
}
