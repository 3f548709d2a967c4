/*
 * Hosts a single plugin page inside plugin_fragment, with the toolbar and tab bar shown. onCreate
 * reads the page name and looks up its rubric. When the rubric has a menu identifier, onCreate
 * sets the request's main menu entry, stores the title for getHeaderTitle and broadcasts it as an
 * event. onCreateView only inflates the layout.
 */
package com.ixrito.pluginocitofeatures.navigation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.cdn.activity.R;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.enums.TeldatecRubricInfo;

/**
 * Hosts one rubric page chosen by the "pageName" argument. That argument is matched against the
 * MENU_PAGE_NAME_* values through TeldatecRubricInfo.getByKey.
 */
public class TeldatecController extends BaseController {
    /**
     * TeldatecRubricInfo copies these values into its constants when that enum is first
     * initialized, so they serve as its lookup keys. CONSEILLER and CONSEILLER_ENT both use
     * MENU_PAGE_NAME_CONSEILLER.
     */
    public static String MENU_PAGE_NAME_HOME = "home";
    public static String MENU_PAGE_NAME_COMPTES = "comptes";
    public static String MENU_PAGE_NAME_VIREMENTS = "virements";
    public static String MENU_PAGE_NAME_CREDIT = "credit";
    public static String MENU_PAGE_NAME_CONSEILLER = "conseiller";
    public static String MENU_PAGE_NAME_CODE_CONF = "codeConf";
    public static String MENU_PAGE_NAME_MENTIONS = "mentions";
    public static String MENU_PAGE_NAME_RESTIT = "restit";
    public static String MENU_PAGE_NAME_NUM_UTILES = "numUtiles";
    public static String MENU_PAGE_NAME_PRELEVEMENTS = "prelevements";
    public static String MENU_PAGE_NAME_EPARGNE = "epargne";
    public static String MENU_PAGE_NAME_ASSURANCES = "assurances";
    public static String MENU_PAGE_NAME_SUIVRE = "suivre";
    public static String MENU_PAGE_NAME_AGENCES = "agences";
    public static String MENU_PAGE_NAME_SIMULATEURS = "simulateurs";
    public static String MENU_PAGE_NAME_A_L_ETRANGER = "aLEtranger";
    public static String MENU_PAGE_NAME_NOTES_DE_FRAIS = "notesDeFrais";
    public static String MENU_PAGE_NAME_PERSONNALISER = "personnaliser";
    public static String MENU_PAGE_NAME_CLUB_NORPLUS = "clubNorplus";
    /**
     * TeldatecRubricInfo.SINISTRES looks pages up by this exact string, so renaming it changes which
     * page matches.
     */
    public static String MENU_PAGE_NAME_SINISTRES = "sinitres";
    /**
     * Holds the raw "pageName" argument, kept even when it matches no rubric.
     */
    private String pageToShow;
    private static final String TAG = "TeldatecController";



    /**
     * Stays null unless onCreate finds a rubric with a non-empty menu identifier, so
     * getHeaderTitle may return null.
     */
    private String mTitle;

    /**
     * Sends nothing while mTitle is empty. onCreate calls this right after assigning the title, so
     * the event carries the rubric's title under the "teldatec_title" key.
     */
    private void sendUpdateTitleEvent() {
        if (!TextUtils.isEmpty(mTitle)) {
            Event teldatecTitleEvent = EventType.ON_UPDATE_TELDATEC_TITLE_EVENT.getEvent();
            teldatecTitleEvent.clearInfo();
            Event titleEvent = teldatecTitleEvent.withInfo("teldatec_title", mTitle);
            BasePlugin.getPluginContext().sendEvent(titleEvent);
        }
    }

    @Override
    public boolean showToolBar() {
        return true;
    }


    @Override
    public boolean showTabbar() {
        return true;
    }

    @Override
    public String getHeaderTitle() {
        return mTitle;
    }

    public String getPageToShow() {
        return pageToShow;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CdnLog.d(TAG, "onCreate: ");
        // getArguments must return non-null here, or the next line throws. For example, pageName
        // "comptes" matches COMPTES, so the menu entry becomes "cdnAccounts" and the title "Mes
        // comptes". "home" matches HOME, whose empty identifier skips the menu entry, the title
        // and the event, as does a null request.
        Bundle arguments = getArguments();

        pageToShow = arguments.getString("pageName");
        TeldatecRubricInfo teldatecRubricInfo = TeldatecRubricInfo.getByKey(pageToShow);
        if (teldatecRubricInfo != null && !TextUtils.isEmpty(teldatecRubricInfo.getMenuItemIdentifer()) && getRequest() != null) {
            getRequest().setMainMenuEntry(MenuEntryHelper.createMenuEntry(teldatecRubricInfo.getMenuItemIdentifer(), null, null));
            mTitle = teldatecRubricInfo.getRubricTitle();
            sendUpdateTitleEvent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View root = null;
        boolean displayDefaultFragment = false;
        try {
            // Inflates without attaching to the container, leaving the framework to add the view.
            // If inflation throws, the error is logged and null is returned.
            root = inflater.inflate(R.layout.plugin_fragment, container, displayDefaultFragment);
        } catch (Exception e) {
            CdnLog.d(TAG, e.getMessage(), e);
        }
        return root;
    }
}
