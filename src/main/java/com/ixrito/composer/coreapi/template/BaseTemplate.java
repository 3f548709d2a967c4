/*
 * Base for template plugins: the constructor stores the application context in a static field,
 * reachable through the static getApplicationContext from code without a template reference, as
 * BaseMainController uses it for menu actions and reloads. Each template constructed replaces that
 * context, so the last one wins. It also holds the main controller set through setMainController
 * and supplies a default authentication keyboard view.
 */
package com.ixrito.composer.coreapi.template;

import android.content.Context;

import com.ixrito.composer.coreapi.ApplicationContext;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.event.OnEventListener;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.views.AuthenticationKeyboardView;

/**
 * This class represents a specific template plugin.
 */
public abstract class BaseTemplate extends BasePlugin implements Template, OnEventListener {
    /**
     * Static, so it is shared by all templates and is null until the first one is constructed.
     */
    private static ApplicationContext sApplicationContext;
    protected BaseMainController mMainController;

    public BaseTemplate(ApplicationContext pApplicationContext, PluginContext pPluginContext) {
        super(pPluginContext);
        setApplicationContext(pApplicationContext);
    }

    /**
     * Called by the constructor; each call replaces the context seen by every
     * getApplicationContext caller.
     */
    protected synchronized void setApplicationContext(ApplicationContext pApplicationContext) {
        sApplicationContext = pApplicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return sApplicationContext;
    }

    /**
     * Default returns a new keyboard view on each call; subclasses may override it.
     */
    @Override
    public AuthenticationKeyboardView getKeyboardView(Context pContext) {
        return new AuthenticationKeyboardView(pContext);
    }

    @Override
    public BaseMainController getMainController() {
        return mMainController;
    }

    /**
     * getMainController returns null until this is called.
     */
    @Override
    public void setMainController(BaseMainController pMainController) {
        mMainController = pMainController;
    }
}
