/*
 * Drives a three-step change of the secret code on the authentication keyboard. On start it
 * requests a keyboard layout, its media and a cryptogram through GenerateKeyboardCommand, and
 * shows them. Each validation from the keyboard is handled according to mCurrentState: step 0
 * captures the current code, step 1 the new code (which must differ from the current one), and
 * step 2 the confirmation (which must match the new code). When all three pass, it sends the
 * cryptogram and both grids, as comma-joined strings, to ChangePasswordCommand, then navigates
 * back once a result arrives. mInputInGrid carries the last validated grid from the listener
 * callback to the step handlers.
 */
package com.ixrito.pluginauthenticationkeyboard.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.views.AuthenticationKeyboardView;
import com.ixrito.pluginauthenticationkeyboard.AuthenticationKeyboardPlugin;
import com.ixrito.pluginauthenticationkeyboard.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AuthenticationChangePasswordController extends BaseController implements AuthenticationKeyboardView.AuthentKeyboardListener {


    private static final String TAG = "AuthChangePass";
    protected View mRootView;
    protected AuthenticationKeyboardView mAuthenticationKeyboardView;
    protected FrameLayout mModifyPasswordKeyboardView;
    /**
     * Current step: 0 is the current code, 1 is the new code, and any higher value is the
     * confirmation.
     */
    private int mCurrentState = 0;
    /**
     * Set by onValidate just before the step handlers read it, so it always holds the grid from
     * the latest validation.
     */
    private List<Integer> mInputInGrid;
    protected List<Integer> mCurrentPasswordGrid;
    private List<Integer> mNewPasswordGrid;
    /**
     * Filled from the keyboard result and sent back unchanged as "cryptocvcs" when the code is
     * changed.
     */
    protected String mCryptogram;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modify_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mModifyPasswordKeyboardView = (FrameLayout) view.findViewById(R.id.modifyPasswordKeyboardFragment);

        // The keyboard view comes from the plugin context and is placed inside the
        // modifyPasswordKeyboardFragment container.
        mAuthenticationKeyboardView = BasePlugin.getPluginContext().getKeyboardView(getActivity());
        mModifyPasswordKeyboardView.addView(mAuthenticationKeyboardView);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The result is consumed inside callGenerateKeyboardCommand through showKeyboard, so a
        // default observer is enough here.
        callGenerateKeyboardCommand().subscribe(new DefaultObserver<ActionResult>());

        // Every start returns to step 0 and clears both stored grids, so a code entered before the
        // screen left the foreground is discarded.
        setCurrentState(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set the controller as listener for keyboard.
        mAuthenticationKeyboardView.setAuthenticationKeyboardListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is detached while paused, so keyboard validations are handled only between
        // onResume and onPause.
        mAuthenticationKeyboardView.setAuthenticationKeyboardListener(null);
    }


    private Observable<ActionResult> callGenerateKeyboardCommand(){
        String endPoint = AuthenticationKeyboardPlugin.getConfiguration("wsBaseUrl");
        CommandRequest commandRequest = new CommandRequest(AuthenticationKeyboardPlugin.getExposedCommand("GenerateKeyboardCommand"));
        // 2: accessibility (audio) keyboard, 0: normal keyboard
        final int mode = mAuthenticationKeyboardView.isAccessibilityMode()?2:0;
        commandRequest.getParameters().putString("baseUrl",endPoint);
        commandRequest.getParameters().putInt("modeClavier",mode);

        return BasePlugin.getPluginContext().runCommand(commandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {
                // The keyboard is shown only on success, but the result is passed on unchanged in
                // both cases.
                if(actionResult.getState() == ActionResult.ActionResultState.SUCCEED){
                    final Bundle data = actionResult.getData();
                    showKeyboard(data);
                }
                return Observable.just(actionResult);

            }
        });

    }

    private void showKeyboard(Bundle data){
        mCryptogram = data.getString("cryptogram");
        // The data keys are read exactly as written, including "nbRrows", so they must match the
        // keys the web service commands put into the result.
        mAuthenticationKeyboardView.setNbRows(data.getInt("nbRrows"));
        mAuthenticationKeyboardView.setNbColumns(data.getInt("nbCols"));
        mAuthenticationKeyboardView.setGrid(data.getIntegerArrayList("grid"));
        // GenerateUIWSCommand supplies "media" in normal mode and "audioUrl" in accessibility
        // mode, so one of these two calls receives null.
        mAuthenticationKeyboardView.setBitmapDatas(data.getByteArray("media"));
        mAuthenticationKeyboardView.setAudioUrl(data.getString("audioUrl"));
        mAuthenticationKeyboardView.setMediaType(data.getString("type"));
        mAuthenticationKeyboardView.show();
    }


    private void callModifyPasswordService(){
        // The loader stays visible until a result arrives. The navigation back then happens
        // whatever the result's state is.
        displayLoader();
        final CommandRequest commandRequest2 = new CommandRequest(AuthenticationKeyboardPlugin.getExposedCommand("ChangePasswordCommand"));
        commandRequest2.getParameters().putString("cryptocvcs",mCryptogram);
        commandRequest2.getParameters().putString("codsec_new",gridToParameterString(mNewPasswordGrid));
        commandRequest2.getParameters().putString("codsec_old",gridToParameterString(mCurrentPasswordGrid));

        BasePlugin.getPluginContext().runCommand(commandRequest2).doOnNext(new Action1<ActionResult>() {
            @Override
            public void call(ActionResult actionResult) {
                CdnLog.d(TAG,"CHG code res: "+actionResult.getData().toString());
                hideLoader();
                BasePlugin.getPluginContext().navigateTo(NavigationRequest.BACK_TO_SCREEN).subscribe();
            }
        }).subscribe(new DefaultObserver<ActionResult>());
    }

    /**
     * Joins the digits with commas, for example [3, 7, 1] becomes "3,7,1". An empty grid gives an
     * empty string.
     */
    protected String gridToParameterString(List<Integer> grid){
        StringBuilder str = new StringBuilder();
        for(int i=0;i<grid.size();i++){
            if(i>0){
                str.append(",");
            }
            str.append(grid.get(i));
        }
        return str.toString();
    }


    // region AuthentKeyboardListener implementation

    @Override
    public void onValidate(List<Integer> grid) {
        // The grid is stored before the step handlers run, because they read it from the field
        // rather than from a parameter.
        mInputInGrid = grid;
        validateButtonPressed(null);
    }


    @Override
    public void onPasswordIncomplete(List<Integer> grid) {

    }

    @Override
    public void onPasswordFullySet() {

    }


    private void backToDashboard(){
        //nothing do to apparently
    }


    /**
     * Entering step 0 resets both stored grids, and entering step 1 resets only the new code. The
     * confirmation step keeps both grids so the comparison can use them.
     */
    private void setCurrentState(int currentState) {
        mCurrentState = currentState;
        String text;
        switch (mCurrentState) {
            case 0:
                text = AuthenticationKeyboardPlugin.getTranslation("CurrentCode");
                mCurrentPasswordGrid = new ArrayList<>();
                mNewPasswordGrid = new ArrayList<>();
                break;
            case 1:
                text = AuthenticationKeyboardPlugin.getTranslation("NewCode");
                mNewPasswordGrid = new ArrayList<>();

                break;
            default:
                text = AuthenticationKeyboardPlugin.getTranslation("ConfirmCode");
        }
        ((TextView) mRootView.findViewById(R.id.modifyPasswordSubtitle)).setText(text);
    }

    /**
     * Clears the keyboard input and moves to step i - 1. For example, backToStep(2) reopens step
     * 1, where the new code is entered again.
     */
    private void backToStep(int i){
        mAuthenticationKeyboardView.clearInputGrid();
        setCurrentState(i-1);
    }

    private void displayInvalidNumberPasswordPopup() {
        String mInvalidNumberErrorBody = getString(R.string.modify_password_invalid_code);

        BasePlugin.getPluginContext().displayPopup("Erreur", mInvalidNumberErrorBody, "OK", null, null).subscribe(new DefaultObserver<>());

    }

    /**
     * Only steps 0 and 1 advance the state here. Step 2 either starts the change request or moves
     * back by itself.
     */
    public void validateButtonPressed(View v) {
        boolean isValid = false;
        switch (mCurrentState) {
            case 0:
                isValid = handleValidationStep1();
                break;
            case 1:
                isValid = handleValidationStep2();
                break;
            default:
                /**
                 * Phase 3 consists in checking the two codes typed (code and its replicate)
                 * are the same.
                 */
                handleValidationStep3();
                break;
        }
        if (isValid){
            setCurrentState(mCurrentState + 1);
        }
    }

    private boolean handleValidationStep1() {
        boolean isValid = false;
        // Validity is taken from the keyboard view, not from mInputInGrid. The input is cleared
        // afterwards whether the step passed or not.
        if (mAuthenticationKeyboardView.isInputGridValid()) {
            mCurrentPasswordGrid = mInputInGrid;
            isValid = true;
        } else {
            String text = AuthenticationKeyboardPlugin.getTranslation("InvalidCurrentCode");

            BasePlugin.getPluginContext().displayPopup("Erreur", text, "OK", null, null).subscribe(new DefaultObserver<>());
        }

        mAuthenticationKeyboardView.clearInputGrid();

        return isValid;
    }

    private boolean handleValidationStep2() {
        boolean isValid = false;
        final List<Integer> tempInputGrid = mInputInGrid;
        if (mAuthenticationKeyboardView.isInputGridValid()) {

            // List.equals compares element by element in order, so a new code with the same digits
            // as the current one is rejected.
            if (!tempInputGrid.equals(mCurrentPasswordGrid)) {
                mNewPasswordGrid = tempInputGrid;
                isValid = true;
            } else {
                final String text = AuthenticationKeyboardPlugin.getTranslation("IdenticalNewCode");
                BasePlugin.getPluginContext().displayPopup("Erreur", text, "OK", null, null).subscribe(new DefaultObserver<>());
            }
        } else  {
            displayInvalidNumberPasswordPopup();
        }
        mAuthenticationKeyboardView.clearInputGrid();

        return isValid;
    }

    private void handleValidationStep3() {
        final List<Integer> tempInputGrid = mInputInGrid;
        if (mAuthenticationKeyboardView.isInputGridValid()) {
            // A confirmation that differs from the new code discards it and returns the user to
            // step 1 to enter it again.
            if (!tempInputGrid.equals(mNewPasswordGrid)) {
                String text = AuthenticationKeyboardPlugin.getTranslation("InvalidNewCodeConfirmation");
                BasePlugin.getPluginContext().displayPopup("Erreur", text, "OK", null, null).subscribe(new DefaultObserver<>());
                backToStep(2);
            } else {
                /**
                 * Everything is OK, starting the service to modify code!
                 */
                callModifyPasswordService();

            }
        } else {
            // An invalid confirmation clears the input but stays at step 2, so the new code
            // entered earlier is kept.
            displayInvalidNumberPasswordPopup();
            mAuthenticationKeyboardView.clearInputGrid();
        }
    }
    // endregion

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public String getHeaderTitle() {
        return getActivity().getString(R.string.authentication_password_header);
    }

    @Override
    public boolean showTabbar() {
        return true;
    }

    /**
     * Shows the progress layout while ChangePasswordCommand runs; hideLoader hides it when the
     * result arrives.
     */
    private void displayLoader() {
        mRootView.findViewById(R.id.layout_progress_bar_auth_activity).setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        mRootView.findViewById(R.id.layout_progress_bar_auth_activity).setVisibility(View.GONE);
    }
}
