/*
 * Runs the secret code screen: the view is inflated, the keyboard view from the plug-in context is
 * placed in its container, and each onStart runs the keyboard generation command, whose success
 * data fills and shows that keyboard and sets the cryptogram. The keyboard reports to this
 * controller only between onResume and onPause. On a valid validation the typed grid values, the
 * cryptogram and the identifier field go to the current subscriber, and the input is cleared.
 */
package com.ixrito.pluginauthenticationkeyboard.navigation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.views.AuthenticationKeyboardView;
import com.ixrito.pluginauthenticationkeyboard.AuthenticationKeyboardPlugin;
import com.ixrito.pluginauthenticationkeyboard.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Secret code screen of the level two authentication: it shows the identifier field and a virtual
 * keyboard generated from the "baseUrl" parameter (the configured wsBaseUrl without it), and on
 * validation of a full code sends its subscriber "inputInGrid" (the grid values typed), "crypto"
 * (the cryptogram of that keyboard) and "userId".
 */
public class AuthenticationKeyboardController extends BaseController implements AuthenticationKeyboardView.AuthentKeyboardListener {

    protected AuthenticationKeyboardView mAuthenticationKeyboardView;
    protected EditText mUserIdView;
    /**
     * Null until a generation command succeeds, then replaced by each later successful one.
     */
    protected String mCryptogram;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authentication_keyboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserIdView = (EditText) view.findViewById(R.id.authenticationUserId);
        // Set up in onViewCreated, before onStart, because the generation command reads this
        // view's accessibility mode.
        mAuthenticationKeyboardView = BasePlugin.getPluginContext().getKeyboardView(getActivity());
        ((FrameLayout) view.findViewById(R.id.authenticationKeyboardContainer)).addView(mAuthenticationKeyboardView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen asks for a new keyboard and
        // cryptogram; the DefaultObserver only consumes the result, as the work is done in the
        // flatMap.
        callGenerateKeyboardCommand().subscribe(new DefaultObserver<ActionResult>());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set here and removed in onPause, so key presses reach this controller
        // only while it is resumed.
        mAuthenticationKeyboardView.setAuthenticationKeyboardListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAuthenticationKeyboardView.setAuthenticationKeyboardListener(null);
    }

    private String getBaseUrl() {
        String baseUrl = getRequest() != null ? getRequest().getParameters().getString("baseUrl") : null;
        // A missing request or an empty "baseUrl" parameter falls back to the plug-in's
        // "wsBaseUrl" configuration; e.g. "" gives the configured value.
        return TextUtils.isEmpty(baseUrl) ? AuthenticationKeyboardPlugin.getConfiguration("wsBaseUrl") : baseUrl;
    }

    private Observable<ActionResult> callGenerateKeyboardCommand() {
        CommandRequest commandRequest = new CommandRequest(AuthenticationKeyboardPlugin.getExposedCommand("GenerateKeyboardCommand"));
        // 2: accessibility (audio) keyboard, 0: normal keyboard
        commandRequest.getParameters().putString("baseUrl", getBaseUrl());
        commandRequest.getParameters().putInt("modeClavier", mAuthenticationKeyboardView.isAccessibilityMode() ? 2 : 0);

        return BasePlugin.getPluginContext().runCommand(commandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {
                // Only a success touches the view; any other state is passed on unchanged and the
                // keyboard is not shown.
                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                    Bundle data = actionResult.getData();
                    mCryptogram = data.getString("cryptogram");
                    mAuthenticationKeyboardView.setNbRows(data.getInt("nbRrows"));
                    mAuthenticationKeyboardView.setNbColumns(data.getInt("nbCols"));
                    mAuthenticationKeyboardView.setGrid(data.getIntegerArrayList("grid"));
                    mAuthenticationKeyboardView.setBitmapDatas(data.getByteArray("media"));
                    mAuthenticationKeyboardView.setAudioUrl(data.getString("audioUrl"));
                    mAuthenticationKeyboardView.setMediaType(data.getString("type"));
                    mAuthenticationKeyboardView.show();
                }
                return Observable.just(actionResult);
            }
        });
    }

    @Override
    public void onValidate(List<Integer> keyCode) {
        // An invalid grid only shows a popup and returns before the clear, so the typed values
        // stay and nothing is sent.
        if (!mAuthenticationKeyboardView.isInputGridValid()) {
            BasePlugin.getPluginContext().displayPopup(getString(R.string.authentication_keyboard_header),
                    getString(R.string.modify_password_invalid_code), "OK", null, null).subscribe(new DefaultObserver<>());
            return;
        }
        if (getCurrentSubscriber() != null) {
            // onNext without onCompleted leaves the subscription open, so the caller can get one
            // result per validation; the values are copied into an ArrayList because the Bundle
            // stores only that list type.
            getCurrentSubscriber().onNext(buildResult(new ArrayList<>(keyCode)));
        }
        // Cleared after sending, so the next code starts from an empty grid.
        mAuthenticationKeyboardView.clearInputGrid();
    }

    /**
     * The result handed to the subscriber once a full code is validated.
     */
    protected ActionResult buildResult(ArrayList<Integer> inputInGrid) {
        // The identifier is read from the field at validation time; the cryptogram is the one from
        // the last successful generation, or null.
        ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        result.getData().putIntegerArrayList("inputInGrid", inputInGrid);
        result.getData().putString("crypto", mCryptogram);
        result.getData().putString("userId", mUserIdView.getText().toString());
        return result;
    }

    @Override
    public void onPasswordIncomplete(List<Integer> keyCode) {
    }

    @Override
    public void onPasswordFullySet() {
    }

    @Override
    public String getHeaderTitle() {
        return BasePlugin.getPluginContext().getApplication().getString(R.string.authentication_keyboard_header);
    }

    @Override
    public boolean showTabbar() {
        // The tab bar is hidden while the toolbar shows the keyboard header title.
        return false;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }
}
