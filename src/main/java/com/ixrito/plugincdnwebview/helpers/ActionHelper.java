package com.ixrito.plugincdnwebview.helpers;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.OOBException;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.plugincdnwebview.interfaces.JsBridgeListener;
import com.ixrito.plugincdnwebview.utils.WebviewCDNUtils;

import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Static bridge between JSON coming from the webview and the native command/navigation layer.
 * Results are returned to JavaScript by calling the function names found under
 * successCallbackFunction or failureCallbackFunction.
 */
public class ActionHelper {

    public static final String COMMAND_REQUEST = "commandRequest";
    public static final String NAVIGATION_REQUEST = "navigationRequest";
    public static final String NATIVE_ACTION_TYPE = "nativeActionType";

    private static final String TAG = "ActionHelper";
    
    private static final String IDENTIFIER = "itemId";
    private static final String SUB_IDENTIFIER = "subItemId";
    
    private static final String PARAMETERS = "parameters";
    private static final String SUCCESS_CALLBACK_FUNCTION = "successCallbackFunction";
    private static final String FAILURE_CALLBACK_FUNCTION = "failureCallbackFunction";

    /** Constructor **/
    private ActionHelper() { super(); }

    /**
     * Returns a JSON object from the parameters (webrequest)
     *
     * @param parameterString : JSON string that contains the parameters of the java action
     * @return a JSON object
     */
    public static JSONObject createJsonWebViewParameters(final String parameterString) {
        JSONObject methodParameters;

        try {
            // tokenize it
            JSONTokener tokener = new JSONTokener(parameterString);
            // The cast fails if the top-level JSON is an array, string or number. That failure,
            // like an empty or malformed string, is caught below and gives an empty object, so
            // callers never get null.
            methodParameters = (JSONObject) tokener.nextValue();
            if (methodParameters == null) {
                logMessage("No parameters found, cannot proceed", null);
                methodParameters = new JSONObject();
            }
        } catch (Exception e) {
            logMessage("Error while tokenizing the parameters as Json", e);
            methodParameters = new JSONObject();
        }

        return methodParameters;
    }

    /**
     * Gets the submenu entry that has the specified id
     *
     * @param subId     : the ID of the submenu entry we want to return
     * @param menuEntry : the menu entry
     * @return the submenu entry that matches the id passed as a parameter, null if not found
     */
    private static SubMenuEntry getSubMenuEntryWitSubItemId(final String subId, final MenuEntry menuEntry) {
        List<SubMenuEntry> subMenuEntries = menuEntry.getSubMenuEntries();
        if (subMenuEntries != null && !subMenuEntries.isEmpty()) {
            // First match wins. A null subId never matches because equals(null) is false.
            for (SubMenuEntry subMenuEntry : subMenuEntries) {
                String indentifier = subMenuEntry.getIdentifier();
                if (indentifier != null && indentifier.equals(subId)) {
                    return subMenuEntry;
                }
            }
        }
        return null;
    }

    /**
     * Handle error after a request has been executed (after runCommandRequest or runNavigationRequest has been called)
     * This method is called only in the event something went wrong in the command or navigation request.
     * 
     * @param finalMethodParameters the parameters that has been passed by the webview
     * @param jsBridgeListener      the object which implements the JsBridgeListener callbacks
     * @return the action that can be plugged to an observable to react (or not) to the event it emits.
     */
    public static Action1<Throwable> handleRequestError(final JSONObject finalMethodParameters, final JsBridgeListener jsBridgeListener) {
        // The null listener is only detected when the action runs, not when it is built.
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                if (jsBridgeListener != null) {
                    CdnLog.d(TAG, "An error occured while executing the command/navigation...\n" + error.getMessage());

                    // Runs for every error, including non-OOB ones, before any JS callback.
                    jsBridgeListener.onPostExecuteRequest();
                    
                    // Only OOBException errors are reported back to JavaScript. Other errors are
                    // only logged.
                    if (error instanceof OOBException) {
                        // We want to notify the error to the webview through a js callback
                        // we build the list of parameters
                        final OOBException oobExceptionReceived = (OOBException) error;                        
                        String jsonParams = null;                        
                        try {                            
                            // getString throws if failureCallbackFunction is absent. That is
                            // logged at debug level and no callback runs.
                            final String callbackFunctionName = finalMethodParameters.getString(FAILURE_CALLBACK_FUNCTION);
                            // "undefined" is rejected because a JS caller that did not set the
                            // callback may send it as that literal text.
                            if (!TextUtils.isEmpty(callbackFunctionName) && !"undefined".equals(callbackFunctionName)){
                                jsonParams = oobExceptionReceived.asJsCallBackParameter();
                                jsBridgeListener.onExecuteJs(callbackFunctionName, jsonParams);
                            } else {
                                CdnLog.e(TAG, "** handleRequestError() - could not notify the the webview with a js callback.");
                            }
                            
                        } catch (JSONException jsonE) {
                            CdnLog.d(TAG, jsonE.getMessage(), jsonE);
                        }
                    }
                } else {
                    throw new IllegalArgumentException("** handleRequestError() - jsBridgeListener must not be null");
                }
            }
        };
    }

    /**
     * Handle the action result after a command/navigation request has been executed (after runCommandRequest or runNavigationRequest has been called)
     * 
     * @param nativeActionName: the method used to call the native
     * @param finalMethodParameters the parameters that has been passed by the webview
     * @param jsBridgeListener      the object which implements the JsBridgeListener callbacks
     * @return the action that can be plugged to an observable to react (or not) to the event it emits.
     */
    public static Action1<ActionResult> handleRequestOnNext(final String nativeActionName, final JSONObject finalMethodParameters, final JsBridgeListener jsBridgeListener) {
        return new Action1<ActionResult>() {
            @Override
            public void call(ActionResult result) {
                if (jsBridgeListener != null) {
                    // Other states are ignored entirely: onPostExecuteRequest is not called and no
                    // JS callback fires.
                    if (result.getState() == ActionResult.ActionResultState.SUCCEED || result.getState() == ActionResult.ActionResultState.FAILED) {
                        // Find the success callback if SUCCEED, the failed callback if FAILED
                        String jsCallbackKey;
                        if (result.getState().equals(ActionResult.ActionResultState.SUCCEED)) {
                            jsCallbackKey = SUCCESS_CALLBACK_FUNCTION;
                        } else {
                            jsCallbackKey = FAILURE_CALLBACK_FUNCTION;
                        }

                        // Clean up and other actions
                        jsBridgeListener.onPostExecuteRequest();

                        // We want to notify the webview through a js callback, we build the list of parameters
                        String jsonParams;
                        try {
                            // Tweak : in case of get preferences command, the result data has to be adapted first.
                            if ("currentProfile/preferences/get".equals(nativeActionName)) {
                                // This must run before extractParametersFromActionResult so that
                                // the extracted JSON holds the adapted data.
                                WebviewCDNUtils.adaptGetPreferencesCommandResultData(result);
                            }
                            jsonParams = WebviewCDNUtils.extractParametersFromActionResult(result);
                            final String callbackFunctionName = finalMethodParameters.getString(jsCallbackKey);
                            if (!TextUtils.isEmpty(callbackFunctionName) && !"undefined".equals(callbackFunctionName)){
                                jsBridgeListener.onExecuteJs(callbackFunctionName, jsonParams);
                            } else {
                                CdnLog.e(TAG, "** handleRequestOnNext() - could not notify the the webview with a js callback.");
                            }
                        } catch (JSONException e) {
                            CdnLog.e(TAG, "** handleRequestOnNext() - Json error: " + jsCallbackKey, e);
                        }
                    }
                } else {
                    throw new IllegalArgumentException("** handleRequestOnNext() - jsBridgeListener must not be null");
                }
            }
        };
    }

    /***
     * Highlight the Dashboard menu item when the route is the dashboard one.
     * 
     * @param cdnWebViewRoute: the route used to call the native
     */
    private static void highlightDashboardMenuItemIfNeeded(final String cdnWebViewRoute) {

        if (TextUtils.isEmpty(cdnWebViewRoute)) {
            return;
        }

        // Only this exact route highlights the "cdnNewDashboard" main menu item. Any other route
        // leaves the menu unchanged.
        if ("dashboard/default".equals(cdnWebViewRoute)) {
            BasePlugin.getPluginContext().highlightMainMenuItem("cdnNewDashboard");
        }
    }


    /**
     * Log an message
     * @param message : the message
     * @param e : the exception that must be log
     */
    public static void logMessage(final String message, final Exception e) {
        // Always logs at error level, with or without an exception.
        if (e!=null) {
            CdnLog.e(TAG, "logMessage() - " + message +",\n exception: " + e.getMessage(), e);
        } else {
            CdnLog.e(TAG, "logMessage() - " + message);
        }
    }


    /**
     * Run a CDN command request.
     * @param nativeActionName : the command identifier
     * @param jsonObjectParameters : the command parameters
     * @return the observable in response to the command request
     */
    public static Observable<ActionResult> runCommandRequest(final String nativeActionName, final JSONObject jsonObjectParameters) throws JSONException {
        // Run the command
        CommandRequest commandRequest = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName(nativeActionName));
        // We handle two formats of the "parameters" entry: a Json object whose properties are all added
        // ex: { parameters : {  "param1" : "value1", "param2" : "value2" } }
        // OR a plain value, added under the "value" key.
        final String parametersJson = jsonObjectParameters.getString(PARAMETERS);// use the Json string
        // getString above throws if "parameters" is absent, so the key is required. It also turns
        // an object into its JSON text and a JSON null into "null".
        final JSONObject optParameters = jsonObjectParameters.optJSONObject(PARAMETERS);// try elt as a Json
        if (optParameters == null) { // no parameters specified in the content
            // Skips empty strings and JSON null. Example: {"parameters":"abc"} gives value="abc",
            // and {"parameters":null} adds nothing.
            if (!TextUtils.isEmpty(parametersJson) && !"null".equals(parametersJson)) { // but the parameter in not null
                commandRequest.getParameters().putString("value", parametersJson);
            } // else do nothing -=> no parameters specified
        } else { // specified parameters.
            for( @SuppressWarnings("unchecked") Iterator<String> iter = optParameters.keys();iter.hasNext();){
                String key = iter.next();
                // getString coerces every value to a string. Example: {"a":"1","b":2} gives a="1"
                // and b="2", and a nested object is stored as its JSON text.
                commandRequest.getParameters().putString(key, optParameters.getString(key));
            }
        }

        // Return the observable produced by the command request
        return  BasePlugin.getPluginContext().runCommand(commandRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Run a CDN navigation request.
     * @param nativeActionName : the navigation identifier (also named route)
     * @param jsonObjectParameters : the navigation parameters
     * @return the observable in response to the navigation request
     */
    public static Observable<ActionResult> runNavigationRequest(final String nativeActionName, final JSONObject jsonObjectParameters) throws JSONException {
        // Throws JSONException when "parameters" is missing, the same as in runCommandRequest.
        final String parametersJson = jsonObjectParameters.getString(PARAMETERS);

        // Get the navigation object
        NavigationRequest navigationRequest = new NavigationRequest(ConsumedNavigationName.getUnsafeConsumedNavigationName(nativeActionName));
        // nativeActionType is optional. Without it the request keeps its default navigation type.
        if (jsonObjectParameters.has(NATIVE_ACTION_TYPE)) {// optional
            navigationRequest.setNavigationType(NavigationRequest.NavigationType.getNavigationType(jsonObjectParameters.getString(NATIVE_ACTION_TYPE)));
        }
        // Same two parameter formats as runCommandRequest: an object whose keys are copied, or a
        // plain value stored under "value".
        JSONObject parameters = jsonObjectParameters.optJSONObject(PARAMETERS);
        if(parameters ==null){ // no parameters specified in the content
            if (!TextUtils.isEmpty(parametersJson)  && !"null".equals(parametersJson)){ // we just add it in a new map
                navigationRequest.getParameters().putString("value", parametersJson);
            } // else do nothing -=> no parameters specified
        } else{
            // Add every parameters into navigation request
            for( @SuppressWarnings("unchecked") Iterator<String> iter = parameters.keys();iter.hasNext();){
                String key = iter.next();
                navigationRequest.getParameters().putString(key, parameters.getString(key));
            }
        }

        // Get the main item identifier and the sub item
        String identifier = null, subIdentifier = null;
        // itemId and subItemId are read after the merge, so they come only from keys of the
        // parameters object.
        if (navigationRequest.getParameters().containsKey(IDENTIFIER)) {
            identifier = navigationRequest.getParameters().getString(IDENTIFIER);
        }
        if (navigationRequest.getParameters().containsKey(SUB_IDENTIFIER)) {
            subIdentifier = navigationRequest.getParameters().getString(SUB_IDENTIFIER);
        }

        if (identifier != null) {
            // Get the menu entry object corresponding to the id
            MenuEntry mainItem = MenuEntryHelper.getMenuEntryByIdentifier(identifier, BaseTemplate.getApplicationContext().getMainMenuEntries());

            // The main menu entry is set only when itemId matches a main menu entry.
            if (mainItem != null) {
                navigationRequest.setMainMenuEntry(mainItem);
                getSubMenuEntryWitSubItemId(subIdentifier, mainItem);
            }
        }

        // Run navigation request, with the stack for the transaction detail route
        Observable<ActionResult> obs = BasePlugin.getPluginContext().navigateTo(navigationRequest);
        
        // For the transaction detail route the returned observable comes from navigateToWithStack
        // instead.
        boolean isTransactionDetailNavigation = "oob/transactionDetail".equals(nativeActionName);
        if (isTransactionDetailNavigation) {
            obs = BasePlugin.getPluginContext().navigateToWithStack(navigationRequest);
        }
        
        // Runs when runNavigationRequest is called, before anyone subscribes to the returned
        // observable.
        highlightDashboardMenuItemIfNeeded(nativeActionName);

        // Returns the observable represented by the navigation request        
        return obs.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }
            
}
