/*
 * A command that re-emits a named application event. checkParameters turns the "event" string into
 * an EventType, and run sends the matching event through the plugin context.
 */
package com.ixrito.plugincdnwebview.command;

import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

public class SendEventCommand extends BaseCommand {

    private static final String EVENT = "event";

    private EventType mEventType;

    @Override
    public boolean checkParameters() {
        boolean returnValue = false;
        try {
            // Whether the name is unknown because get throws IllegalArgumentException or because
            // it returns null, the result is false.
            mEventType = EventType.get(parameters.getString(EVENT));
            if (mEventType != null) {
                returnValue = true;
            }
        } catch (IllegalArgumentException e) {
// Wrong event type, do nothing
        }
        return returnValue;
    }

    @Override
    protected ActionResult run() throws CommandException {
        PluginContext pluginContext = BasePlugin.getPluginContext();
        // run relies on checkParameters having returned true, so mEventType is non-null here.
        pluginContext.sendEvent(mEventType.getEvent());
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
    }
}
