/*
 * Sends the user to the advisor page, or, when the profile has no advisor, shows a themed popup
 * and then either opens the accounts menu item or re-runs the current main menu item.
 * checkParameters only records an optional watch action path. runAsPromise reads the request's tab
 * flag into hasTab, which goToAdvisor later uses to choose the menu entry. Each popup branch ends
 * in an ActionResult whose "should_display_tabs" flag is true for the accounts click and false for
 * the highlight.
 */
package com.ixrito.pluginocitofeatures.command;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class AdvisorOrAccountCommand extends BaseCommand {

	/**
	 * Set at the start of runAsPromise and read by goToAdvisor, so goToAdvisor must only run after
	 * that assignment.
	 */
	private boolean hasTab;

	private Observable<ActionResult> goToAdvisor(){
		final NavigationRequest advisorNavigation = new NavigationRequest(TeldatecFeaturesPlugin.getExposedNavigation("TeldatecFeaturesRootController"));

		// With tabs, the navigation is tied to the "cdnContacts" entry; without tabs, to
		// "cdnAdvisor".
		if (hasTab) {
			advisorNavigation.setMainMenuEntry(MenuEntryHelper.createMenuEntry("cdnContacts", null, null));
		} else {
			advisorNavigation.setMainMenuEntry(MenuEntryHelper.createMenuEntry("cdnAdvisor", null, null));
		}

		// The top tabs are updated first, and flatMap starts the navigation only once that update
		// emits. The navigation runs whatever state the update result carries.
		return BasePlugin.getPluginContext()
				.updateTopTabs(advisorNavigation)
				.flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
					@Override
					public Observable<ActionResult> call(ActionResult res) {
						// The page name is set inside the flatMap, so it is added only after the
						// tab update has emitted.
						advisorNavigation.getParameters().putString("pageName", "conseiller");
						return BasePlugin.getPluginContext().navigateTo(advisorNavigation.asLevel());
					}
				});
	}

    /**
     * Highlights and runs the current main menu item when subscribed.
     *
     * @return an {@link Observable} of {@link ActionResult} that will highlight the current menu item
     */
    private Observable<ActionResult> highlightCurrentMainMenuItemAsObservable() {
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {

            @Override
            public void call(Subscriber<? super ActionResult> subscriber) {
                // Runs only when subscribed, then emits a success with tabs hidden.
                BasePlugin.getPluginContext().highlightAndRunCurrentMainMenuItem();
                sendSuccessWithTabUpdateResult(subscriber, false, null);
            }
        });
    }

	/**
	 * @param subscriber the subscriber receiving the result
	 * @param shouldDisplayTabs indicates if the action result should display tabs
	 * @param bundle the {@link Bundle} to add to the action result, or null to add none
     */
	private void sendSuccessWithTabUpdateResult(Subscriber<? super ActionResult> subscriber, boolean shouldDisplayTabs, Bundle bundle) {
		ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
		// The bundle entries are merged after this flag, so a bundle that holds
		// "should_display_tabs" overrides it.
		result.getData().putBoolean("should_display_tabs", shouldDisplayTabs);

		if (bundle != null) {
			result.getData().putAll(bundle );
		}

		subscriber.onNext(result);
		subscriber.onCompleted();
	}

    /**
     * Simulates a click on a menu item when subscribed.
     *
     * @param identifier identifier of the menu item to click
     *
     * @return an {@link Observable} of {@link ActionResult} that will manage the click on the item
     */
    private Observable<ActionResult> simulateClickOnMenuItemAsObservable(final String identifier) {
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {

            @Override
            public void call(Subscriber<? super ActionResult> subscriber) {
                BasePlugin.getPluginContext().simulateClickOnMenuItem(identifier);
                sendSuccessWithTabUpdateResult(subscriber, true, null);
            }
        });
    }

	@Override
	public boolean checkParameters() {

        // Optional; null when absent.
        String actionPath = parameters.getString("action_path", null);

        // An empty or missing path leaves the shared "watchPath" variable unchanged. Validation
        // never fails for this command.
        if (!TextUtils.isEmpty(actionPath)) {
            BasePlugin.getPluginContext().setSharedGlobalVariable("watchPath", actionPath);
        }

		return true;
	}

	@Override
	public Observable<ActionResult> runAsPromise() {
		hasTab = getRequest().isHasTab();
		BasePlugin.getPluginContext().lockDrawer(false);

		// With no advisor, the user is asked through a popup instead of being navigated.
		if (ProfilSingletonV2.getInstance().isConseillerEmpty()) {

			Resources res = BasePlugin.getPluginContext().getApplication().getResources();

            String title = res.getString(R.string.error_label_conseiller);
			String message = res.getString(R.string.error_no_profil);
            
			return BasePlugin.getPluginContext()
					.displayThemedPopup(title, message, "OUI", "NON")
					.flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
						@Override
						public Observable<ActionResult> call(ActionResult popupResult) {
							// Read before the state check. Bundle.getInt returns 0 when the key is
							// missing.
							final int buttonIndex = popupResult.getData().getInt("buttonIndex");

							if (popupResult.getState() == ActionResult.ActionResultState.SUCCEED) {

								// Index 0 is the first button ("OUI") and clicks "cdnAccounts"
								// with tabs shown. Any other index, such as 1 for "NON",
								// re-highlights the current menu item with tabs hidden.
								if (buttonIndex == 0) {

                                     final Observable<ActionResult> observableAction;

                                    observableAction = simulateClickOnMenuItemAsObservable("cdnAccounts");

                                    return observableAction;
                                } else {

                                    return highlightCurrentMainMenuItemAsObservable();
                                }
							}
							// A popup result that is not SUCCEED maps to FAILED, and no menu
							// action runs.
							return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
						}
					})
					.subscribeOn(AndroidSchedulers.mainThread())
					.observeOn(AndroidSchedulers.mainThread());
		} else {
			// An advisor is present, so the command navigates straight to the advisor page with no
			// popup.
			return goToAdvisor();
		}
	}
}
