package com.ixrito.pluginnotificationscdn.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginnotificationscdn.teldatec.Notification;
import com.ixrito.pluginnotificationscdn.teldatec.NotificationManager;

import rx.Observable;

/**
 * Trigger Composer cdn notifications event this is call when composer core cdn core service
 * trigger a notification
 */
public class TriggerNotificationEventCommand extends BaseCommand {

  /**
   * Event to trigger the notification
   */
  private String event;

  /**
   * Check if parameters of the command are ok
   *
   * @return true if parameters are ok, false otherwise.
   */
  @Override
  public boolean checkParameters() {
    // Runs before runAsPromise and stores the event for it; a missing or empty "event" parameter
    // makes the command fail its parameter check.
    this.event = parameters.getString("event");
    return this.event != null && !this.event.isEmpty();
  }

  @Override
  public Observable<ActionResult> runAsPromise() {
    // An event string matching no known constant maps to null, and null is in no trigger list, so
    // every notification reports FAILED and nothing is shown.
    return NotificationManager.triggerNotificationWithEvent(Notification.getTriggerEvent(this.event));
  }
}
