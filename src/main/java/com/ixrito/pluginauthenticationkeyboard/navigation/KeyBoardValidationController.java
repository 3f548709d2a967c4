package com.ixrito.pluginauthenticationkeyboard.navigation;

/**
 * The secret code screen under the name the plug-in also registers it with: a keyboard whose full
 * code, once validated, goes to the screen's caller (see {@link AuthenticationKeyboardController}).
 */
public class KeyBoardValidationController extends AuthenticationKeyboardController {
}
