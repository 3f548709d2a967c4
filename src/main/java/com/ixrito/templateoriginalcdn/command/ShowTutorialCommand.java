/*
 * Passes a required, non-empty "images" array and an optional "nextButtonLabel" to the main
 * controller's tutorial display, then reports success.
 */
package com.ixrito.templateoriginalcdn.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;

import rx.Observable;

/**
 * ShowTutorialCommand
 * Parameters : "images: String[]"
 */

public class ShowTutorialCommand extends BaseCommand {
    private String tutorialImages[];

    @Override
    public boolean checkParameters() {
        tutorialImages = parameters.getStringArray("images");
        // A null or zero-length array fails validation.
        return tutorialImages != null && tutorialImages.length > 0;
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        OriginalCDNMainController mainController =
                (OriginalCDNMainController)BaseTemplate.getApplicationContext().getBaseMainController();
        // The cast requires an OriginalCDNMainController. nextButtonLabel is never validated, so
        // it may be null here.
        mainController.showTutorialWithImages(tutorialImages, parameters.getString("nextButtonLabel"));

        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }

}
