/*
 * Declares the application-level contract: configuration lookup, registration of template and
 * plugin classes, the main menu entries and running main or contextual menu actions, the
 * navigation delegate and top controller, event dispatch, the logout command, start-up and the
 * main controller. Action runs report through rx Observables of ActionResult.
 */
package com.ixrito.composer.coreapi;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationDelegate;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseMainController;
import com.ixrito.composer.coreapi.template.BaseTemplate;

import java.util.List;

import rx.Observable;

public interface ApplicationContext {
	String getInstanceConfiguration(String key);

	void registerTemplate(Class<? extends BaseTemplate> clazz);
	void registerPlugin(Class<? extends BasePlugin> clazz);

	List<MenuEntry> getMainMenuEntries();
	Observable<ActionResult> runMainMenuAction(ActionRequest request);
	Observable<ActionResult> runContextualMenuAction(ActionRequest request);

	void setNavigationDelegate(NavigationDelegate navigationDelegate);
	BaseController getTopController();

	void sendEvent(Event event);

	CommandRequest getLogoutCommandRequest();

	void start();
	BaseMainController getBaseMainController();
}
