/*
 * Base class for WebView screens that connects web file inputs to the Android chooser and camera.
 * configureWebView installs a chrome client. When a page opens a file input, the WebView callback
 * is stored and camera permission is requested. Either answer leads to a storage permission
 * request, and the camera is offered only if its permission was granted. A granted storage
 * permission launches the chooser; a denied one shows a dialog that answers the callback with
 * null. onActivityResult then passes the chosen or captured Uris to the stored callback and clears
 * it.
 */
package com.ixrito.composer.coreapi.navigation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ixrito.composer.coreapi.R;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;

import java.io.File;
import java.util.concurrent.Callable;

import rx.Observable;

public abstract class BaseWebViewController extends BaseController {

    /**
     * Request code for single-file choosers started by the openFileChooser hooks. onActivityResult
     * tells the two modes apart by this code.
     */
    private static final int FILECHOOSER_PREKITKAT_REQUESTCODE = 3888;
    /**
     * Request code for multi-file choosers started by onShowFileChooser.
     */
    private static final int FILECHOOSER_REQUESTCODE = 2888;
    protected static final String TAG = "WebViewController";

    protected Handler handler;
    protected String headerTitle;
    protected String urlPath;
    protected String headerSubtitle = null;
    /**
     * Pending multi-file callback from onShowFileChooser. It is answered once and then set to
     * null.
     */
    private ValueCallback<Uri[]> mMultipleUriCallBack;
    /**
     * Target Uri of the last camera intent. extractUniqueUri returns it when the result intent
     * carries no Uri of its own.
     */
    private Uri mCapturedImageURI = null;
    protected WebView webView;
    /**
     * Pending single-file callback from the openFileChooser hooks, handled the same way as the
     * multi-file one.
     */
    private ValueCallback<Uri> mSimpleUriCallback;


    /**
     * Builds the camera capture intent and the target Uri of the photo
     */
    private Intent createCameraIntent() {
        // Subfolder of the app's external Pictures directory, created here if it does not exist
        // yet.
        File outDir = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/AndroidExampleFolder");

        if (!outDir.exists()) {
            outDir.mkdirs();
        }

        // The file name comes from the current time in milliseconds, for example IMG_12345.jpg.
        String
                fileName = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";


        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        // Below API 29 the camera writes to a file Uri. From API 29 a MediaStore row is inserted
        // under Pictures with this name and MIME type, and its content Uri becomes the target.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mCapturedImageURI = Uri.fromFile(new File(outDir + File.separator + fileName));
        }else{
            ContentResolver resolver = this.getContext().getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE,"image/jpg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            mCapturedImageURI = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }

        // The camera app writes the photo to this Uri, so the result intent may carry no data of
        // its own.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

        return takePhotoIntent;
    }

    /**
     * Returns the Uri of the chosen file, or the captured photo when the intent has none
     *
     * @param data The result intent of the chooser
     */
    private Uri extractUniqueUri(Intent data) {
        Uri result = null;
        // A null intent, or one without a data Uri, is treated as a camera result. In that case
        // the stored capture Uri is returned, and it may be null.
        boolean isCamera = data == null || data.getData() == null;
        if (isCamera) {
            if (mCapturedImageURI != null) result = mCapturedImageURI;
        } else {
            result = data.getData();
        }
        return result;
    }

    @SuppressLint("NewApi")
    private Uri[] handleDataFromIntent(@Nullable Intent data) {
        Uri[] result;
        // When several files are picked, the selection arrives as ClipData, which is read from API
        // 18. In every other case the single-Uri path below is used.
        boolean isMultiSelect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0;
        if (isMultiSelect) {
            int index = 0;
            // The array is sized to the item count and null Uris are skipped. For items a, null, c
            // the result is therefore [a, c, null].
            result = new Uri[data.getClipData().getItemCount()];
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                if (data.getClipData().getItemAt(i).getUri() != null) {
                    result[index] = data.getClipData().getItemAt(i).getUri();
                    index++;
                }
            }
            if (index == 0) {
                // No file selected in multiple mode
                result = null;
            }
        } else {
            final Uri r = extractUniqueUri(data);

            if (r != null) {
                // A single Uri is wrapped in a one-element array, the form the multi-file callback
                // takes. If there is no Uri the result is null.
                result = new Uri[]{r};
            } else {
                result = null;
            }
        }

        return result;
    }


    /**
     * Camera authorization failed
     *
     * @param handleMultipleFiles
     * @return
     */
    private Observable<ActionResult> onDeniedCameraAccessPermission(final boolean handleMultipleFiles) {
        // Nothing runs until the observable is subscribed. A denied camera permission still leads
        // to the storage request, only without the camera entry in the chooser.
        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {

                requestAccessStorage(false, handleMultipleFiles);
                return new ActionResult(ActionResult.ActionResultState.FAILED);
            }
        });

    }

    private Observable<ActionResult> onDeniedStorageAccessPermission(final boolean handleMultipleFiles) {

        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {
                // The dialog's OK button answers the pending callback for the chosen mode with
                // null and clears it. Until then the WebView keeps waiting for an answer.
                AlertDialog.Builder sweetAlertDialog = new AlertDialog.Builder(getActivity());
                sweetAlertDialog.setMessage(R.string.no_upload_permission_allowed);
                sweetAlertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (handleMultipleFiles) {
                            if (mMultipleUriCallBack != null) {
                                mMultipleUriCallBack.onReceiveValue(null);
                                mMultipleUriCallBack = null;
                            }
                        } else {
                            if (mSimpleUriCallback != null) {
                                mSimpleUriCallback.onReceiveValue(null);
                                mSimpleUriCallback = null;
                            }
                        }
                    }
                });
                sweetAlertDialog.show();

                return new ActionResult(ActionResult.ActionResultState.FAILED);
            }
        });
    }

    /**
     * Camera authorization success
     *
     * @return
     */
    private Observable<ActionResult> onGrantedCameraAccessPermission(final boolean handleMultipleFiles) {
        // Same as the denied case, except that the storage request keeps the camera entry in the
        // chooser.
        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {

                requestAccessStorage(true, handleMultipleFiles);
                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });

    }

    private Observable<ActionResult> onGrantedStorageAccessPermission(final boolean cameraAccessAllowed, final boolean handleMultipleFiles) {
        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {

                // Launches the chooser. The selection itself arrives later in onActivityResult.
                pickFile(cameraAccessAllowed, handleMultipleFiles);
                return new ActionResult(ActionResult.ActionResultState.FAILED);

            }
        });
    }

    private void pickFile(boolean cameraAccessAllowed, boolean handleMultipleFiles) {
        // Accepts openable content of any MIME type. Multiple selection is requested only in
        // multi-file mode on API 18 and up.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (handleMultipleFiles && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent chooserIntent = Intent.createChooser(i, "Attachment Chooser");
        if (cameraAccessAllowed) {
            // The camera intent becomes an extra entry in the chooser. Building it also sets
            // mCapturedImageURI, which the result handling reads.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{createCameraIntent()});
        }
        // The request code records the mode, so onActivityResult knows which stored callback to
        // answer.
        startActivityForResult(chooserIntent, handleMultipleFiles ? FILECHOOSER_REQUESTCODE : FILECHOOSER_PREKITKAT_REQUESTCODE);
    }

    /**
     * Request access storage
     *
     * @param cameraAccessAllowed Whether the camera is offered in the chooser
     * @param handleMultipleFiles Whether to allow multiple file upload
     */
    private void requestAccessStorage(final boolean cameraAccessAllowed, final boolean handleMultipleFiles) {
        // The granted and denied observables carry the camera and mode flags on to pickFile or to
        // the denial dialog.
        PermissionInfo<ActionResult, ActionResult> permissionInfo = new PermissionInfo<>(Manifest.permission.WRITE_EXTERNAL_STORAGE, onGrantedStorageAccessPermission(cameraAccessAllowed, handleMultipleFiles), onDeniedStorageAccessPermission(handleMultipleFiles));
        PermissionsUtil.handlePermissionsWithObservable(permissionInfo);
    }

    /**
     * Request to open the camera to take photos
     */
    private void requestFileCameraChooser(final boolean handleMultipleFiles) {
        /**
         * Request camera permission
         */
        PermissionInfo<ActionResult, ActionResult> cameraPermissionInfo = new PermissionInfo<>(Manifest.permission.CAMERA, onGrantedCameraAccessPermission(handleMultipleFiles), onDeniedCameraAccessPermission(handleMultipleFiles));
        // Camera permission is asked first, and each of its outcomes then asks for storage access.
        PermissionsUtil.handlePermissionsWithObservable(cameraPermissionInfo);
    }


    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView() {
        // The subclass must set webView before this runs.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Page console messages are logged through CdnLog; returning true marks them as
                // handled.
                CdnLog.d(TAG, "onConsoleMessage: " + cm.message());
                return true;
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Returning true commits to answering filePathCallback. The WebView expects
                // exactly one onReceiveValue call for each request.
                mMultipleUriCallBack = filePathCallback;
                requestFileCameraChooser(true);
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Every openFileChooser overload leads to the single-file path with
                // requestFileCameraChooser(false). The accept type and capture hints are ignored.
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mSimpleUriCallback = uploadMsg;
                requestFileCameraChooser(false);
            }

        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Pages are always loaded from the network rather than from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Debugging of web contents is switched off only on API 30 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
    }

    @Override
    public String getHeaderSubtitle() {
        return this.headerSubtitle;
    }

    @Override
    public String getHeaderTitle() {
        return headerTitle;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In single-file mode the result code is not checked. The Uri comes from extractUniqueUri
        // alone, so a captured-photo Uri is passed even when the intent is null.
        if (requestCode == FILECHOOSER_PREKITKAT_REQUESTCODE) {
            if (mSimpleUriCallback == null)
                return;
            final Uri result = extractUniqueUri(data);

            mSimpleUriCallback.onReceiveValue(result);
            mSimpleUriCallback = null;
        }

        if (requestCode == FILECHOOSER_REQUESTCODE) {
            if (mMultipleUriCallBack == null)
                return;
            // Multi-file mode parses the intent only on RESULT_OK. After a cancel, or a parse
            // failure shown as a toast, the callback receives null.
            Uri[] result = null;
            if (resultCode == Activity.RESULT_OK) {
                try {
                    result = handleDataFromIntent(data);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "activity :" + e, Toast.LENGTH_LONG)
                            .show();
                }
            }
            // The callback is always answered and cleared, so a later file input can start a new
            // request.
            mMultipleUriCallBack.onReceiveValue(result);
            mMultipleUriCallBack = null;
        }
    }

    @Override
    public boolean showTabbar() {
        // The tab bar, like the toolbar below, is hidden only when the title is exactly
        // "Consentement cookies". A null title shows it.
        return headerTitle == null || !headerTitle.equals("Consentement cookies");
    }

    @Override
    public boolean showToolBar() {
        return headerTitle == null || !headerTitle.equals("Consentement cookies");
    }
}
