package com.ixrito.pluginauthenticationkeyboard.navigation;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Secret code screen that validates an operation for the page that opened it: the result carries
 * the code as the web services take it, "codsec" (the grid values joined by commas) and
 * "cryptocvcs" (the keyboard's cryptogram), then the screen closes.
 */
public class KeyBoardValidationController extends AuthenticationKeyboardController {

    @Override
    protected ActionResult buildResult(ArrayList<Integer> inputInGrid) {
        ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        StringBuilder codsec = new StringBuilder();
        for (int i = 0; i < inputInGrid.size(); i++) {
            if (i > 0) {
                codsec.append(",");
            }
            codsec.append(inputInGrid.get(i));
        }
        result.getData().putString("codsec", codsec.toString());
        result.getData().putString("cryptocvcs", mCryptogram);
        return result;
    }

    @Override
    public void onValidate(List<Integer> keyCode) {
        boolean complete = mAuthenticationKeyboardView.isInputGridValid();
        super.onValidate(keyCode);
        if (complete) {
            BasePlugin.getPluginContext().navigateTo(NavigationRequest.BACK_TO_SCREEN).subscribe(new DefaultObserver<>());
        }
    }
}
