/*
 * Fragment base for app screens. It holds the navigation request that opened it and two RxJava
 * subscribers, sends a LOADED result to the current subscriber on attach, and routes back presses
 * through the plugin context's navigateTo. Subclasses supply the title and the tab bar and toolbar
 * visibility. The other Controller methods have permissive defaults: parameters are valid, the
 * menu is empty and there is no subtitle. The setters must run before onAttach for the request to
 * appear in the load log and for LOADED to reach the subscriber.
 */
package com.ixrito.composer.coreapi.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixrito.composer.coreapi.R;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public abstract class BaseController extends Fragment implements Controller {
    /**
     * Only stored and returned here. Unlike currentSubscriber, it is not cleared on detach.
     */
    private Subscriber<ActionResult> callingSubscriber;
    /**
     * Receives LOADED once per attach and is dropped in onDetach.
     */
    private Subscriber<ActionResult> currentSubscriber;
    private NavigationRequest request;
    private String tagFragment;

    /**
     * Logs the title and the request URL, or the title alone when no request was set.
     */
    private void logController() {
        if (request != null) {
            CdnLog.d("BaseController", String.format("** Controller loaded [title=%s, requestUrl=%s]", getHeaderTitle(), request.getUrl()));
        } else {
            CdnLog.d("BaseController", "** Controller loaded (title=" + getHeaderTitle() + ")");
        }
    }

    public boolean checkParameters() {
        return true;
    }

    @Nullable
    public Subscriber<ActionResult> getCallingSubscriber() {
        return this.callingSubscriber;
    }

    public List<MenuEntry> getContextualMenu() {
        return Collections.emptyList();
    }

    public String getHeaderSubtitle() {
        return null;
    }

    public abstract String getHeaderTitle();

    @Nullable
    public Subscriber<ActionResult> getCurrentSubscriber() {
        return this.currentSubscriber;
    }

    @Nullable
    public NavigationRequest getRequest() {
        return this.request;
    }

    @Nullable
    public String getTagFragment() {
        return this.tagFragment;
    }

    protected void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            // When nothing has focus, a throwaway View supplies getWindowToken so the call below
            // can still be made.
            currentFocusedView = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    public boolean isMenuButtonEnabled() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logController();
        // Each attach after setCurrentSubscriber emits one LOADED. Once onDetach clears the field,
        // a reattach emits nothing unless the subscriber is set again.
        if (this.currentSubscriber != null) {
            this.currentSubscriber.onNext(new ActionResult(ActionResult.ActionResultState.LOADED));
        }
    }

    public Observable<ActionResult> onBackPressed() {
        // Uses the shared BACK_TO_SCREEN request, a plain back navigation of screen type.
        return BasePlugin.getPluginContext().navigateTo(NavigationRequest.BACK_TO_SCREEN);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.currentSubscriber = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        int color;
        // The theme-aware getColor overload exists from API 23, so API 22 and lower use the older
        // overload. Both paths give every controller view a white background.
        if (Build.VERSION.SDK_INT <= 22) {
            color = this.getResources().getColor(R.color.white);
        } else {
            color = this.getResources().getColor(R.color.white, this.getActivity().getTheme());
        }
        view.setBackgroundColor(color);
        super.onViewCreated(view, savedInstanceState);
    }

    public abstract boolean showTabbar();

    public abstract boolean showToolBar();

    public void setCallingSubscriber(Subscriber<ActionResult> callingSubscriber) {
        this.callingSubscriber = callingSubscriber;
    }

    public void setCurrentSubscriber(Subscriber<ActionResult> currentSubscriber) {
        this.currentSubscriber = currentSubscriber;
    }

    public void setRequest(NavigationRequest request) {
        this.request = request;
    }

    public void setTagFragment(String tagFragment) {
        this.tagFragment = tagFragment;
    }

    protected void shouldShowGlobalLoadingView(boolean shouldShow) {
        // Clears any info already on the event before adding show_loading_view as "true" or
        // "false", so this key is the only info sent.
        Event event = EventType.ON_CUSTOM_EVENT.getEvent();
        event.clearInfo();
        event.withInfo("show_loading_view", String.valueOf(shouldShow));
        BasePlugin.getPluginContext().sendEvent(event);
    }

    public Observable<ActionResult> onBackPressed(@Nullable MenuEntry menuEntry) {
        if (menuEntry == null) {
            return onBackPressed();
        }
        // A back request of its own, so the menu entry set here does not stay on the shared
        // BACK_TO_SCREEN for later back navigations.
        NavigationRequest request = NavigationRequest.getNavigationRequestFromUrl(NavigationRequest.NAVIGATION_BACK_URL);
        request.setMainMenuEntry(menuEntry);
        return BasePlugin.getPluginContext().navigateTo(request);
    }
}
