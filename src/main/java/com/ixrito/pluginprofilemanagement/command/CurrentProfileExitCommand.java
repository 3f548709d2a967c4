/*
 * Leaves the current profile: it reads the current id via GetCurrentIdProfilesCommand, then emits,
 * in order, the result of clearing the shared CookieStore, the result of removing user preferences
 * keyed by that id, and the result of sending ON_EXIT_PROFILE. Observable.concat subscribes to
 * each step only after the previous one completes.
 */
package com.ixrito.pluginprofilemanagement.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * This command will exit the current profile <br />
 * Clear stored cookies and the current profile preferences.
 */
public class CurrentProfileExitCommand extends BaseCommand {

  @Override
  public boolean checkParameters() {
    return true;
  }

  @Override
  public Observable<ActionResult> runAsPromise() {
    CommandRequest getCurrentProfileID = new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetCurrentIdProfilesCommand"));
    return BasePlugin.getPluginContext().runCommand(getCurrentProfileID).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
      @Override
      public Observable<ActionResult> call(ActionResult actionResult) {
        List<Observable<ActionResult>> commands = new ArrayList<>();
        // Read as a string; it is passed unchanged as the removal key.
        String currentProfilId = actionResult.getData().getString("profileId");

        //clear stored cookies
        commands.add(Observable.create(new Observable.OnSubscribe<ActionResult>() {
          @Override
          public void call(final Subscriber<? super ActionResult> subscriber) {
            // Runs only when concat subscribes to this step, which is first, before the
            // preferences are removed.
            CookieStore.getInstance().clear();
            subscriber.onNext(new ActionResult(ActionResult.ActionResultState.SUCCEED));
            subscriber.onCompleted();
          }
        }));

        //clear plugin preferences
        CommandRequest removeUserPreferencesCommand = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("RemoveUserPreferencesCommand"));
        removeUserPreferencesCommand.getParameters().putString("key", currentProfilId);
        commands.add(BasePlugin.getPluginContext().runCommand(removeUserPreferencesCommand));

        commands.add(sendEventType(EventType.ON_EXIT_PROFILE));

        // The combined stream emits three results, one per step; an error from any step stops the
        // steps after it.
        return Observable.concat(Observable.from(commands));
      }
    });
  }

  /**
   * Wrapping the send in just plus flatMap delays it until subscription, so within the concat the
   * event goes out only after both clearing steps complete, followed by a SUCCEED result.
   */
  private Observable<ActionResult> sendEventType(final EventType eventType) {

    return Observable.just(eventType).flatMap(new Func1<EventType,// event type to send
                                               Observable<ActionResult>>() {// resulting observable
          @Override public Observable<ActionResult> call(EventType eventTypeToSend) {
            // send the event through the plugin context
            BasePlugin.getPluginContext().sendEvent(eventTypeToSend.getEvent());
            return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
          }
        });
  }
}
