/*
 * Prints the string from the "contentToPrint" parameter. Below KitKat it opens PrintDialogActivity
 * with a title and the content as extras and reports SUCCEED at once. From KitKat on it returns
 * the Observable from the plugin context's printHtml. checkParameters must run first, since it
 * fills contentToPrint.
 */
package com.ixrito.pluginnativefunctions.command;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.activities.PrintDialogActivity;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginnativefunctions.R;

import rx.Observable;

import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.SUCCEED;

public class PrintCommand extends BaseCommand {

    /**
     * Filled by checkParameters and read by runAsPromise, so the order of those two calls matters.
     */
    private String contentToPrint;

    @Override
    public boolean checkParameters() {

        contentToPrint = parameters.getString("contentToPrint");

        return !(TextUtils.isEmpty(contentToPrint));
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            Context context = BasePlugin.getPluginContext().getApplication();

            Intent intent = new Intent(context, PrintDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The dialog title is the app's name with " RIB" appended.
            intent.putExtra("title", (context.getString(R.string.app_name) + " RIB"));
            intent.putExtra("content", contentToPrint);
            context.startActivity(intent);

            // This success only means the dialog activity was started; it does not wait for
            // printing to finish.
            return Observable.just(new ActionResult(SUCCEED));
        }

        // From KitKat on, the returned Observable is whatever printHtml emits, so success or
        // failure comes from the plugin context.
        return BasePlugin.getPluginContext().printHtml(contentToPrint);
    }
}
