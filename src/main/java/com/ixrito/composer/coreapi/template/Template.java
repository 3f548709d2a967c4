/*
 * Contract for a template: it supplies the authentication keyboard view and holds the main
 * controller.
 */
package com.ixrito.composer.coreapi.template;

import android.content.Context;

import com.ixrito.composer.coreapi.views.AuthenticationKeyboardView;

public interface Template {

  AuthenticationKeyboardView getKeyboardView(Context pContext);

  void setMainController(BaseMainController pMainController);

  BaseMainController getMainController();
}
