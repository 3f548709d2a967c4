/*
 * Declares the services a plugin can call on its host: main-menu control, the application, fonts,
 * permissions and base activity, drawer and toolbar state, navigation and command execution,
 * per-plugin translations, configuration and colours, a shared variable store, popups, printing
 * and lifecycle hooks. Most actions return rx Observables of ActionResult, while checks and
 * lookups return plain values.
 */
package com.ixrito.composer.coreapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.permissions.Permissions;
import com.ixrito.composer.coreapi.template.BaseMainController;
import com.ixrito.composer.coreapi.views.AuthenticationKeyboardView;

import java.util.List;

import rx.Observable;

public interface PluginContext {
	/**
	 * Interface constants are implicitly public static final; each string equals its own constant
	 * name.
	 */
	String SIMULATE_NAVIGATE_ASROOT = "SIMULATE_NAVIGATE_ASROOT";
	String SUB_PAGE_CONTROLLER_SIMULATE_KEY = "SUB_PAGE_CONTROLLER_SIMULATE_KEY";

	/**
	 * Menu operations identify items by action name string.
	 */
	Observable<ActionResult> refreshMainMenu();
	void simulateClickOnMenuItem(String actionName, Bundle data);
	void simulateClickOnMenuItem(String action);
	void simulateClickOnMenuItemAsRoot(String actionName);
	boolean highlightMainMenuItem(String actionName);
	void highlightAndRunCurrentMainMenuItem();
	boolean highlightCurrentMenuItem();
	boolean setBadgeOfMainMenuItem(String actionName, Integer count);
	void hideTabs();

	Application getApplication();
	Typeface getPrimaryFont();
	Typeface getSecondaryFont();
	Permissions getPermissionsSystem();
	Activity getBaseTemplate();
	void updateDrawerState(boolean open);
	void lockDrawer(boolean lock);
	void showToolbar(boolean show);

	/**
	 * Checks take the same request types as the navigate and run methods below but return a plain
	 * boolean instead of an Observable.
	 */
	boolean canNavigateTo(NavigationRequest request);
	boolean canRunCommand(CommandRequest request);

	/**
	 * Three navigation variants take the same NavigationRequest and each return an Observable of
	 * ActionResult.
	 */
	Observable<ActionResult> navigateToWithNoHistory(NavigationRequest navigationRequest);
	Observable<ActionResult> navigateTo(NavigationRequest navigationRequest);
	Observable<ActionResult> navigateToWithStack(NavigationRequest navigationRequest);

	Observable<ActionResult> runCommand(CommandRequest commandRequest);

	Observable<ActionResult> updateTopTabs(ActionRequest request);
	Observable<ActionResult> updateTopTabs(List<SubMenuEntry> items);

	/**
	 * Each plugin lookup takes a key and a second string and returns a String.
	 */
	String getPluginTranslation(String key, String enField);
	String getPluginConfig(String key, String enValue);
	String getPluginColor(String key, String enColor);

	/**
	 * Shared values are untyped Objects keyed by string, so readers must cast to the type the
	 * writer stored.
	 */
	Object getSharedGlobalVariable(String key);
	void setSharedGlobalVariable(String key, Object value);

	CommandRequest getAdProviderCommandRequest();

	String getMenuContext();
	void setMenuContext(String menuContext);

	BaseController getDisplayedController();

	/**
	 * UI feedback methods also return Observables of ActionResult.
	 */
	Observable<ActionResult> showToastMessage(String message);
	Observable<ActionResult> displayPopup(String title, String message, String primaryButton, String secondaryButton, String link);
	Observable<ActionResult> displayThemedPopup(String title, String message, String primaryButton, String secondaryButton);
	Observable<ActionResult> printHtml(String contentToPrint);

	AuthenticationKeyboardView getKeyboardView(Context context);
	boolean isActivityVisible();
	void setMainController(BaseMainController controller);
	void sendEvent(Event event);
	void reloadAllData();
}
