/*
 * Screen that runs a deactivation command through the plugin context when its button is tapped,
 * and reports the result. onViewCreated binds the message text, progress bar and button; the click
 * handler shows the bar, disables the button and subscribes to callDeactivateCommand(false). The
 * flatMap there and the doOnError handler share the two view fields. On success they hide the bar
 * and show a translated toast but leave the button disabled; on any other state or an error they
 * hide the bar and re-enable the button. The fields are only set in onViewCreated, so the command
 * must not be started before the view exists.
 */
package com.ixrito.pluginoob.navigation.sg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.R;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class OOBDeenrolmentController extends BaseController {

    /**
     * Disabled while a command runs so repeated taps cannot start a second request, and left
     * disabled after a successful deactivation.
     */
    private Button deRegisterBtn;
    private ProgressBar mProgressBar;

    /**
     * Builds a request for the exposed command, puts the withForce flag into its parameter bundle,
     * and returns a stream that updates the views and then re-emits each ActionResult unchanged.
     * The only caller here passes false.
     */
    private Observable<ActionResult> callDeactivateCommand(boolean withForce){
        CommandRequest request=new CommandRequest(OOBPlugin.getExposedCommand("OOBCleanDeactivateCommand"));
        Bundle parameter=request.getParameters();
        parameter.putBoolean("withForce",withForce);
        return  BasePlugin.getPluginContext().runCommand(request)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        // Only on success is the progress bar hidden and the toast shown; on any
                        // other state the bar is hidden and the button re-enabled so the user can
                        // try again.
                        if(actionResult.getState()== ActionResult.ActionResultState.SUCCEED){
                            mProgressBar.setVisibility(View.GONE);
                            Toast.makeText(BasePlugin.getPluginContext()
                                    .getApplication(),
                                   OOBPlugin.getTranslation("DisableOOBSucceedInformationMessage"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mProgressBar.setVisibility(View.GONE);
                            deRegisterBtn.setEnabled(true);
                        }
                        return Observable.just(actionResult);
                    }
                });
    }


    @Override
    public String getHeaderTitle() {
        return getString(R.string.deenrolment_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_de_enrolment, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Despite its name, this view shows the translated deactivation message, which is used as
        // both its text and its accessibility description.
        TextView mVersionCodeTextView =(TextView) view.findViewById(R.id.appVersionTextView);
        mVersionCodeTextView.setText(OOBPlugin.getTranslation("DisableOOBMessage"));
        mVersionCodeTextView.setContentDescription(OOBPlugin.getTranslation("DisableOOBMessage"));
        mProgressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loader_animation));
        deRegisterBtn=(Button) view.findViewById(R.id.deenrolementButton);
        deRegisterBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
               mProgressBar.setVisibility(View.VISIBLE);
               deRegisterBtn.setEnabled(false);
                // Nothing runs until this subscribe; the returned observable is cold, and the
                // observer ignores its outcome beyond the side effects in the flatMap and the
                // error handler.
                callDeactivateCommand(false)
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mProgressBar.setVisibility(View.GONE);
                                deRegisterBtn.setEnabled(true);
                            }
                        })
                        .subscribe(new DefaultObserver<>());
            }
        });

    }

    /**
     * Both the tab bar and the toolbar stay visible on this screen.
     */
    @Override
    public boolean showTabbar(){
        return true;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

}
