/*
 * Test screen that sends a typed identifier as a tag through the plugin's exposed
 * TagLogEventCommand. onViewCreated wires up a text field and a button. Each click builds a
 * CommandRequest, runs it through the plugin context and subscribes, so one tap runs the command
 * once. The result goes through snack before it is emitted again. The header title comes from a
 * string resource, and both the tab bar and the toolbar are shown.
 */
package com.ixrito.pluginflurrytagging.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginflurrytagging.PFTPlugin;
import com.ixrito.pluginflurrytagging.R;

import rx.Observable;
import rx.functions.Func1;

/**
 * TagTestNavigation is a navigation used to test the sending of a tag.
 */
public class TagTestNavigation extends BaseController {

  /**
   * Assigned in onViewCreated and read on each button click.
   */
  private EditText mTagIdentifierEditText;
  private static int sMAX_LINES = 2;

  /**
   * Send a tag.
   *
   * @param identifier The tag identifier.
   * @return An observable.
   */
  private Observable<ActionResult> sendTag(final String identifier) {
    // Resolved by name from the plugin descriptor, so the name must match the exposed command that
    // PFTPlugin registers under TagLogEventCommand's simple class name.
    CommandRequest request = new CommandRequest(PFTPlugin.getExposedCommand("TagLogEventCommand"));
    // An empty field still sends "", which TagLogEventCommand.checkParameters reports as invalid.
    request.getParameters()
           .putString("identifier", identifier);

    // Nothing runs until subscribe is called in the click handler.
    return BasePlugin.getPluginContext()
                     .runCommand(request)
                     .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                       @Override
                       public Observable<ActionResult> call(ActionResult actionResult) {

                         snack(actionResult);
                         return Observable.just(actionResult);
                       }
                     });
  }

  private void snack(final ActionResult actionResult) {
    // The state is read, but no snackbar is shown
    actionResult.getState();
  }

  @Override
  public String getHeaderTitle() {
    return BasePlugin.getPluginContext()
                     .getApplication()
                     .getString(R.string.plugin_flurry_test_title);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    // Passing false leaves attaching the inflated view to the container to the caller.
    return inflater.inflate(R.layout.fragment_test_flurry, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mTagIdentifierEditText = (EditText) view.findViewById(R.id.tagIdentifierEditText);
    // Text is black and the hint light grey, whatever the theme.
    mTagIdentifierEditText.setTextColor(Color.parseColor("#000000"));
    mTagIdentifierEditText.setHintTextColor(Color.parseColor("#DDDDDD"));

    Button mSendTagCommandButton = (Button) view.findViewById(R.id.sendTagCommandButton);
    mSendTagCommandButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // Reads the field at click time, so each tap sends its current content.
        sendTag(mTagIdentifierEditText.getText()
                                      .toString())
            .subscribe(new DefaultObserver<ActionResult>());
      }
    });
  }

  @Override
  public boolean showTabbar() {
    return true;
  }

  @Override
  public boolean showToolBar() {
    return true;
  }
}
