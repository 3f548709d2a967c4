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

import k.d_2;
import k.h_2;
import k.k.g_2;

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
  public d_2<ActionResult> runAsPromise() {
    CommandRequest getCurrentProfileID = new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetCurrentIdProfilesCommand"));
    // The current profile id must be read first, because the preferences removal below is keyed on
    // it.
    return BasePlugin.getPluginContext().runCommand(getCurrentProfileID).p(new g_2<ActionResult, d_2<ActionResult>>() {
      @Override
      public d_2<ActionResult> call(ActionResult actionResult) {
        List<d_2<ActionResult>> commands = new ArrayList<>();
        String currentProfilId = actionResult.getData().getString("profileId");

        //clear stored cookies
        commands.add(d_2.f(new d_2.a<ActionResult>() {
          @Override
          public void call(final h_2<? super ActionResult> subscriber) {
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

        // The commands are concatenated, so they run one after another: cookies, then preferences,
        // then the exit event. The exit event is sent only after both clears have emitted.
        return d_2.b(d_2.q(commands));
      }
    });
  }

  private d_2<ActionResult> sendEventType(final EventType eventType) {

    // Wrapping the send in an observable delays it until subscription, so it keeps its place in
    // the concatenated order.
    return d_2.t(eventType).p(new g_2<EventType,// event type to send
                                               d_2<ActionResult>>() {// resulting observable
          @Override public d_2<ActionResult> call(EventType eventTypeToSend) {
            // send the event through the plugin context
            BasePlugin.getPluginContext().sendEvent(eventTypeToSend.getEvent());
            return d_2.t(new ActionResult(ActionResult.ActionResultState.SUCCEED));
          }
        });
  }
}
