/*
 * Base activity for the main screen: it turns popup requests into RxJava Observables that emit one
 * ActionResult when a button is pressed, builds the options menu from the top controller's
 * contextual entries, wraps runtime permission requests, and prints HTML through an offscreen
 * WebView. displayPopup stores the subscriber in a weak reference that displaySimplePopup then
 * reads, so the two must run in that order. displayThemedPopup instead gives the subclass's custom
 * view a DialogSubscriberWrapper and fills in the dialog only after it is shown. reloadAllData
 * caches menu entries in a field and invalidates the menu, so the system calls onCreateOptionsMenu
 * to rebuild it from that field.
 */
package com.ixrito.composer.coreapi.template;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationDelegate;
import com.ixrito.composer.coreapi.permissions.Permissions;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public abstract class BaseMainController extends AppCompatActivity implements MainController {
    private static final String TAG = "BaseMainController";
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult, so only results of
     * requests made through PermissionsSystem get logged.
     */
    public static final int SOCLE_REQUEST_CODE = 250;
    /**
     * Multiplier applied by measureView to the custom popup's measured height, e.g. a measured 200
     * px gives a 700 px dialog.
     */
    public static final float SCALE_FACTOR = 3.5f;
    /**
     * Returned by getPermissionsSystem.
     */
    protected Permissions mPermissionsSystem;
    /**
     * Copied from the top controller by reloadAllData and read by onCreateOptionsMenu; while null
     * the menu is built empty.
     */
    private List<MenuEntry> mContextualMenu;
    protected DrawerLayout mDrawerLayout;
    protected boolean mDrawerLocked;
    protected String jsonActionRequest = null;
    /**
     * Replaced on every displayPopup subscription, so it refers only to the latest subscriber;
     * listeners already built keep their own strong reference.
     */
    private WeakReference<Subscriber<? super ActionResult>> mAlertViewSubscriberWeakReference;
    /**
     * Each printHtml call replaces this with its new WebView.
     */
    private WebView mPrintWebView;

    /**
     * Runs the entry's ActionRequest through the application context and subscribes a
     * DefaultObserver; returning false leaves the click unconsumed, so the menu's normal item
     * handling still follows.
     */
    private static class OnMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
        private ActionRequest mRequest;

        OnMenuItemClickListener(ActionRequest pRequest) {
            mRequest = pRequest;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            BaseTemplate.getApplicationContext().runContextualMenuAction(mRequest).subscribe(new DefaultObserver<ActionResult>());
            return false;
        }
    }

    /**
     * Gives you the capacity to display simple popups.
     *
     * @param pPrimaryMessage Primary displayed message.
     * @param pSubMessage     SubMessage display in the popup.
     * @param pPositiveBtn    Positive button message display on the view.
     * @param pNegativeBtn    Negative button message display on the view.
     * @param pNeutralBtn     Neutral button message display on the view.
     */
    @Override
    public Observable<ActionResult> displayPopup(final String pPrimaryMessage, final String pSubMessage, final String pPositiveBtn, final String pNegativeBtn, final String pNeutralBtn) {
        // Nothing is shown until subscription; each subscribe stores that subscriber and opens a
        // new dialog, and a null subscriber shows nothing.
        return Observable.create(
                new Observable.OnSubscribe<ActionResult>() {
                    @Override
                    public void call(Subscriber<? super ActionResult> subscriber) {
                        if (subscriber != null) {
                            // Must be set before displaySimplePopup, which reads it while creating
                            // the button listeners.
                            mAlertViewSubscriberWeakReference = new WeakReference<Subscriber<? super ActionResult>>(subscriber);
                            displaySimplePopup(pPrimaryMessage, pSubMessage, pPositiveBtn, pNegativeBtn, pNeutralBtn);
                        }
                    }
                }
        );

    }

    /**
     * Adds only buttons with a non-empty label: positive reports SUCCEED with index 0, negative
     * CANCELED with -1, neutral SUCCEED with 1. The dialog is not cancelable, so with all three
     * labels empty it has no way to close and the subscriber never gets a result.
     */
    private void displaySimplePopup(String pPrimaryMessage, String pSubMessage, String pPositiveBtn, String pNegativeBtn, String pNeutralBtn) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // The dialog created here is not kept; show() below builds another from the same builder,
        // so buttons added after this line still appear.
        alertBuilder.setTitle(pPrimaryMessage).setMessage(pSubMessage).setCancelable(false).create();
        if (!TextUtils.isEmpty(pPositiveBtn)) {
            // The weak reference is read once, when the listener is built; if the subscriber was
            // already collected the listener holds null and its click emits nothing.
            alertBuilder.setPositiveButton(pPositiveBtn, new DialogClickListener(mAlertViewSubscriberWeakReference.get(), ActionResult.ActionResultState.SUCCEED, 0));
        }
        if (!TextUtils.isEmpty(pNegativeBtn)) {
            alertBuilder.setNegativeButton(pNegativeBtn, new DialogClickListener(mAlertViewSubscriberWeakReference.get(), ActionResult.ActionResultState.CANCELED, -1));
        }
        if (!TextUtils.isEmpty(pNeutralBtn)) {
            alertBuilder.setNeutralButton(pNeutralBtn, new DialogClickListener(mAlertViewSubscriberWeakReference.get(), ActionResult.ActionResultState.SUCCEED, 1));
        }
        alertBuilder.show();
    }

    /**
     * Keeps a strong reference to the subscriber and, on click, emits a single ActionResult whose
     * data carries the button index under "buttonIndex", then completes; the standard AlertDialog
     * button handling closes the dialog.
     */
    private static class DialogClickListener implements DialogInterface.OnClickListener {
        private ActionResult.ActionResultState mActionResultState;
        private int mButtonIndex;
        private Subscriber mSubscriber;

        public DialogClickListener(Subscriber pSubscriber, ActionResult.ActionResultState pActionResultState, int pButtonIndex) {
            mActionResultState = pActionResultState;
            mButtonIndex = pButtonIndex;
            mSubscriber = pSubscriber;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActionResult result = new ActionResult(mActionResultState);
            result.getData().putInt("buttonIndex", mButtonIndex);
            if (mSubscriber != null) {
                mSubscriber.onNext(result);
                mSubscriber.onCompleted();
            }
        }
    }

    @SuppressLint("NewApi")
    private void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        String jobName = "cdnDocument";
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        PrintAttributes build = new PrintAttributes.Builder().build();
        printManager.print(jobName, printAdapter, build);
    }

    /**
     * Measures with unspecified constraints so the view reports its natural size, then scales the
     * height by SCALE_FACTOR and truncates, e.g. 123 px becomes 430.5 and then 430. A null view
     * gives 0.
     */
    private int measureView(View view) {
        if (view != null) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            CdnLog.i(TAG, "raw view width = " + view.getMeasuredWidth());
            CdnLog.i(TAG, "raw view height = " + view.getMeasuredHeight());
            float scaledDialogHeight = view.getMeasuredHeight() * SCALE_FACTOR;
            CdnLog.i(TAG, "scaled view height = " + scaledDialogHeight);
            return (int) scaledDialogHeight;
        }
        return 0;
    }

    /**
     * Copies the window's current attributes first so other settings survive, then keeps
     * wrap-content width and sets the height in pixels; it needs a dialog that is already shown.
     */
    private void resizeDialog(AlertDialog dialog, int desiredHeight) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = desiredHeight;
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * The dialog is not cancelable, so the custom view's own buttons must dismiss it. The shown
     * dialog is returned so the caller can put it in the wrapper; a null view throws
     * IllegalArgumentException.
     */
    private AlertDialog buildAndShowCustomPopup(View customView) {
        if (customView != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(customView).setCancelable(false).create();
            return dialogBuilder.show();
        }
        throw new IllegalArgumentException("The custom view cannot be null.");
    }

    /**
     * Subclasses build the popup content here; its buttons can report through the wrapper, e.g.
     * with OnClickListener, which emits the result and dismisses the dialog once the wrapper holds
     * it.
     */
    protected abstract View getCustomPopupView(final String pPrimaryMessage, final String pSubMessage, final String pPositiveBtn, final String pNegativeBtn, final DialogSubscriberWrapper pAlertDialogWrapper);

    /**
     * Gives you the capacity to display custom popups.
     *
     * @param pPrimaryMessage Primary displayed message.
     * @param pSubMessage     SubMessage display in the popup.
     * @param pPositiveBtn    Positive button message display on the view.
     * @param pNegativeBtn    Negative button message display on the view.
     */
    @Override
    public Observable<ActionResult> displayThemedPopup(final String pPrimaryMessage, final String pSubMessage, final String pPositiveBtn, final String pNegativeBtn) {
        // Lazy like displayPopup; each subscription creates its own wrapper and dialog, so themed
        // popups share no state in this class.
        return Observable.create(
                new Observable.OnSubscribe<ActionResult>() {
                    @Override
                    public void call(final Subscriber<? super ActionResult> subscriber) {
                        if (subscriber != null) {

                            // INFO : The AlertDialog is first declared as null, this way, we can subscribe to it before its creation.
                            //        The instance is updated with the real AlertDialog once it has been shown.
                            DialogSubscriberWrapper alertDialogWrapper = new DialogSubscriberWrapper(null, subscriber);
                            // The dialog does not exist yet, so a click that lands before
                            // setAlertDialog would emit a result but dismiss nothing.
                            View customPopupView = getCustomPopupView(pPrimaryMessage, pSubMessage, pPositiveBtn, pNegativeBtn, alertDialogWrapper);
                            AlertDialog alertDialog = buildAndShowCustomPopup(customPopupView);
                            alertDialogWrapper.setAlertDialog(alertDialog);

                            // INFO : Resize the dialog to the scaled height of the measured custom view
                            resizeDialog(alertDialog, measureView(customPopupView));
                            // A transparent window background leaves only the custom view's own
                            // drawing visible instead of the default dialog frame.
                            if (alertDialog.getWindow() != null) {
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            }
                        }
                    }
                }
        );
    }

    /**
     * True only when the controller's request has a main menu entry with at least one sub-entry; a
     * null controller gives false.
     */
    public boolean controllerContainsTabs(BaseController navigatingController) {
        return navigatingController != null && navigatingController.getRequest().getMainMenuEntry() != null && navigatingController.getRequest().getMainMenuEntry().getSubMenuEntries() != null && navigatingController.getRequest().getMainMenuEntry().getSubMenuEntries().size() > 0;
    }

    /**
     * Compares the identifiers of both requests' main menu entries; false when either controller
     * or either entry is null.
     */
    protected boolean hasSameMenuIdentifer(BaseController navigatingController, BaseController existingController) {
        if (navigatingController != null && existingController != null && navigatingController.getRequest().getMainMenuEntry() != null && existingController.getRequest().getMainMenuEntry() != null) {
            return navigatingController.getRequest().getMainMenuEntry().getIdentifier().equals(existingController.getRequest().getMainMenuEntry().getIdentifier());
        }
        return false;
    }

    /**
     * Scans every sub-entry of the main menu entry: one matches when its action request equals the
     * controller's request or its identifier equals the "subItemId" parameter. The loop does not
     * stop, so the last match wins; null when none match. The controller must not be null.
     */
    public SubMenuEntry selectTheCorrectTabIfNeeded(BaseController navigatingController) {
        String subItemId = null;
        SubMenuEntry toReturn = null;
        if (navigatingController.getRequest().getParameters().containsKey("subItemId")) {
            subItemId = navigatingController.getRequest().getParameters().getString("subItemId");
        }
        if (navigatingController.getRequest().getMainMenuEntry() != null) {
            MenuEntry mainMenuEntry = navigatingController.getRequest().getMainMenuEntry();
            if (mainMenuEntry != null && mainMenuEntry.getSubMenuEntries() != null) {
                for (SubMenuEntry subMenuEntry : mainMenuEntry.getSubMenuEntries()) {
                    if ((subMenuEntry.getActionRequest() != null && subMenuEntry.getActionRequest().equals(navigatingController.getRequest())) || (subItemId != null && subMenuEntry.getIdentifier().equals(subItemId))) {
                        toReturn = subMenuEntry;
                    }
                }
            }
        }
        return toReturn;
    }

    /**
     * Uses reflection to call the non-public setOptionalIconsVisible on a MenuBuilder so overflow
     * items show their icons; the class-name check limits this to that class, and any failure is
     * only logged before normal preparation continues.
     */
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        //Return menu icons
        if (menu != null) {
            if ("MenuBuilder".equals(menu.getClass().getSimpleName())) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    CdnLog.e(TAG, "onMenuOpened... unable to set icons for overflow menu", e);
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    public abstract void disableTabs(boolean pIsDisabled);

    @Override
    public abstract void showTabs(List<SubMenuEntry> pSubMenuEntries, boolean pTakeSnapShot);

    @Override
    public abstract void hideTabs();

    public abstract Observable<ActionResult> showToastMessage(String pMessage);

    public abstract void updateMenuEntryByIdentifier(String pIdentifier);

    public abstract void showToolbar(boolean pIsShown);

    public abstract void showToolbarHome(boolean pIsShown);

    @Override
    public abstract NavigationDelegate getNavigationDelegate();

    /** Permission system used by plugins **/
    public class PermissionsSystem implements Permissions {
        /**
         * On API 23 and above, asks through the activity with SOCLE_REQUEST_CODE so results reach
         * onRequestPermissionsResult; below that nothing is requested, since permissions are
         * granted at install time there.
         */
        @Override
        public void reqPermissions(String[] pPermissions) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(pPermissions, SOCLE_REQUEST_CODE);
            }
        }

        /**
         * Below API 23 always true; otherwise asks the platform whether the permission is granted.
         */
        @Override
        public boolean hasPermission(String pPermission) {
            return !isMarshmallowDevice() || (checkCallingOrSelfPermission(pPermission) == PackageManager.PERMISSION_GRANTED);
        }

        /**
         * Same threshold as reqPermissions: SDK level 23 or higher.
         */
        @Override
        public boolean isMarshmallowDevice() {
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
        }

        /**
         * Requests only the permissions not yet granted, in a single call; e.g. with CAMERA
         * granted, checking CAMERA and LOCATION requests just LOCATION. A null array returns at
         * once, and if all are granted it only logs.
         */
        @Override
        public void checkBulkPermissions(String[] pPermissions) {
            if (pPermissions == null) {
                return;
            }
            List<String> neededPermissionList = new ArrayList<>();
            for (String appPermission : pPermissions) {
                if (!this.hasPermission(appPermission)) {
                    neededPermissionList.add(appPermission);
                }
            }
            if (!neededPermissionList.isEmpty()) {
                // Sized to the list so toArray fills this array rather than allocating another.
                String[] requestedPermissions = new String[neededPermissionList.size()];
                requestedPermissions = neededPermissionList.toArray(requestedPermissions);
                reqPermissions(requestedPermissions);
            } else {
                CdnLog.d("", "$$$$$$$ All needed permissisons are granted !! $$$$$$$");
            }
        }

    }

    // Permissions related
    public Permissions getPermissionsSystem() {
        return this.mPermissionsSystem;
    }

    /**
     * Results for other request codes go only to super; results with SOCLE_REQUEST_CODE are also
     * logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == SOCLE_REQUEST_CODE) {
            logPermissions(permissions, grantResults);
        }
    }

    // Logs that allow to track which permissions granted/denied.
    private void logPermissions(String[] permissions, int[] grantResults) {
        // Walks grantResults by index and pairs each result with the permission at the same
        // position.
        int counter = 0;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                CdnLog.d(TAG, "Permission GRANTED for " + permissions[counter]);
            } else {
                CdnLog.d(TAG, "Permission NOT GRANTED for " + permissions[counter]);
            }
            counter++;
        }
    }

    /**
     * Copies the top controller's contextual menu and invalidates the options menu so
     * onCreateOptionsMenu rebuilds from it; with no top controller the cached entries and menu
     * stay unchanged.
     */
    @Override
    public void reloadAllData() {
        BaseController baseController = BaseTemplate.getApplicationContext().getTopController();
        if (baseController != null) {
            mContextualMenu = baseController.getContextualMenu();
            invalidateOptionsMenu();
        }

    }

    /**
     * Clears the menu, then gives each visible entry its own group numbered among visible entries
     * only, so setGroupEnabled toggles just that entry and its sub-items. E.g. entries A hidden,
     * B, C give B group 0 and C group 1.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        int counter = 0;
        if (mContextualMenu != null) {
            for (MenuEntry menuEntry : mContextualMenu) {
                if (!menuEntry.isHidden()) {
                    addMenuItem(menu, counter, menuEntry);
                    // Runs after addMenuItem because enabling a group affects only items already
                    // in it.
                    menu.setGroupEnabled(counter, !menuEntry.isDisabled());
                    counter++;
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The item id is the hash of the identifier string and the order comes from the weight; a
     * click listener is attached only when an action request exists, and icon 0 means no icon.
     */
    private void prepareMenuItem(Menu menu, int groupId, MenuEntry menuEntry) {
        MenuItem item = menu.add(groupId, menuEntry.getIdentifier().hashCode(), menuEntry.getWeight(), menuEntry.getLabel());
        if (menuEntry.getActionRequest() != null) {
            item.setOnMenuItemClickListener(new OnMenuItemClickListener(menuEntry.getActionRequest()));
        }
        if (menuEntry.getIcon() != 0) {
            item.setIcon(menuEntry.getIcon());
        }
    }

    /**
     * Entries without sub-entries become plain items; others become a submenu whose visible
     * sub-entries are added as plain items in the same group, one level deep, with no listener on
     * the submenu header itself.
     */
    private void addMenuItem(Menu menu, int groupId, MenuEntry menuEntry) {
        if (menuEntry.getSubMenuEntries() == null) {
            prepareMenuItem(menu, groupId, menuEntry);
        } else {
            SubMenu submenu = menu.addSubMenu(groupId, menuEntry.getIdentifier().hashCode(), menuEntry.getWeight(), menuEntry.getLabel());
            for (MenuEntry subMenuEntry : menuEntry.getSubMenuEntries()) {
                if (!subMenuEntry.isHidden()) {
                    prepareMenuItem(submenu, groupId, subMenuEntry);
                }
            }
        }
    }


    /**
     * The argument is loaded as HTML markup, not fetched as a URL. Printing starts from
     * onPageFinished, while the returned Observable emits SUCCEED at once without waiting for the
     * load or the print job.
     */
    @Override
    public Observable<ActionResult> printHtml(final String pUrl) {
        WebView webView = new WebView(this);
        // Kept in a field so the detached view stays reachable until its page has loaded.
        mPrintWebView = webView;
        // Both overloads return false so navigation stays inside this WebView; the String overload
        // is the one used on older API levels.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CdnLog.i(TAG, "page finished loading " + url);
                createWebPrintJob(view);
            }
        });
        // A null base URL with a text/HTML MIME type and UTF-8 encoding renders the string
        // directly as the page.
        webView.loadDataWithBaseURL(null, pUrl, "text/HTML", "UTF-8", null);
        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }


    /**
     * Pairs a themed popup's subscriber with its dialog so one click listener can both report and
     * dismiss; the dialog stays null until setAlertDialog runs after the dialog is shown.
     */
    public class DialogSubscriberWrapper {
        private AlertDialog alertDialog;
        private Subscriber<? super ActionResult> subscriber;

        public DialogSubscriberWrapper(AlertDialog pAlertDialog, Subscriber<? super ActionResult> pSubscriber) {
            alertDialog = pAlertDialog;
            subscriber = pSubscriber;
        }

        public AlertDialog getAlertDialog() {
            return alertDialog;
        }

        public Subscriber<? super ActionResult> getSubscriber() {
            return subscriber;
        }

        public void setAlertDialog(AlertDialog pAlertDialog) {
            alertDialog = pAlertDialog;
        }
    }

    /**
     * Used by custom popup views: on click it emits one result carrying "buttonIndex", completes
     * and unsubscribes the subscriber, then dismisses the dialog if the wrapper already holds it.
     */
    public static class OnClickListener implements View.OnClickListener {
        private ActionResult.ActionResultState mActionResultState;
        private int mButtonIndex;
        private DialogSubscriberWrapper mWrapper;

        public OnClickListener(DialogSubscriberWrapper pWrapper, ActionResult.ActionResultState pActionResultState, int pButtonIndex) {
            mActionResultState = pActionResultState;
            mButtonIndex = pButtonIndex;
            mWrapper = pWrapper;
        }

        @Override
        public void onClick(View view) {
            ActionResult result = new ActionResult(mActionResultState);
            result.getData().putInt("buttonIndex", mButtonIndex);
            if (mWrapper.getSubscriber() != null) {
                mWrapper.getSubscriber().onNext(result);
                mWrapper.getSubscriber().onCompleted();
                mWrapper.getSubscriber().unsubscribe();
            }
            if (mWrapper.getAlertDialog() != null) {
                mWrapper.getAlertDialog().dismiss();
            }
        }
    }
}
