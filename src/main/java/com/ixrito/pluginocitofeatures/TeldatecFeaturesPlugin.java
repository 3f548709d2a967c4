package com.ixrito.pluginocitofeatures;

import android.content.Intent;
import android.net.Uri;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.numeros_utiles.OppositionController;
import com.teldatec.cdn.activity.numeros_utiles.OppositionEntController;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.singleton.WebServiceSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.pluginocitofeatures.command.AdvisorOrAccountCommand;
import com.ixrito.pluginocitofeatures.command.GetUsefulNumberCommand;
import com.ixrito.pluginocitofeatures.command.TeldatecOpenPdfCommand;
import com.ixrito.pluginocitofeatures.command.TeldatecSetConseillerInfoCommand;
import com.ixrito.pluginocitofeatures.command.WsGetDabListCommand;
import com.ixrito.pluginocitofeatures.navigation.TeldatecController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

/**
 * Main class of the plugin.
 */
public class TeldatecFeaturesPlugin extends BasePlugin {

	// For logs
	private static final String							TAG							= "TeldatecFeaturesPlugin";
	/** Identifier of the plugin descriptor file */
	private static final int							DESCRIPTOR_FILE_RES_ID		= R.raw.pof_descriptor;

	/**
	 * Constructor of the plugin.
	 *
	 * @param pContext
	 *            the context of the CDN calling this plugin
	 */
	public TeldatecFeaturesPlugin(PluginContext pContext) {
		super(pContext);
		// The descriptor helper must be initialised here, before any static getter below is
		// called, because each of them resolves the descriptor from this same resource id.
		PluginDescriptionHelper.initInstance(sPluginContext, DESCRIPTOR_FILE_RES_ID);
	}

    /*
	 * ----------------------------------------------------------------------
	 * PLUGIN DESCRIPTION -- This entire section is related to our plugin
	 * description, and uses PluginDescriptionHelper.
	 * ----------------------------------------------------------------------
	 */

    /**
     * @param pKey
     *            the key of the resource
     * @return the requested colour specified in the plugin descriptor under the
     *         key pKey
     * @see {@link BasePlugin#getColor(String, String)}
     */
    public static String getColor(String pKey) {
        return getColor(getPluginDescriptor().getAcronym(), pKey);
    }

    /**
     * @param pKey
     *            the key of the resource
     * @return the requested configuration specified in the plugin descriptor
     *         under the key pKey
     * @see {@link BasePlugin#getConfiguration(String, String)}
     */
    public static String getConfiguration(String pKey) {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), pKey);
    }

    /**
     * @param pKey
     *            the key of the resource
     * @return the requested consumed command specified in the plugin descriptor
     *         under the key pKey
     * @see {@link PluginDescriptionHelper#getConsumedCommand(PluginDescriptionHelper.PluginDescriptor, String)}
     */
    public static ConsumedCommandName getConsumedCommand(String pKey) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), pKey);
    }

    /**
     * @param pKey
     *            the key of the resource
     * @return the requested consumed navigation specified in the plugin
     *         descriptor under the key pKey
     * @see {@link PluginDescriptionHelper#getConsumedNavigation(PluginDescriptionHelper.PluginDescriptor, String)}
     */
    public static ConsumedNavigationName getConsumedNavigation(String pKey) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), pKey);
    }

    /**
     * @param pKey
     *            the key of the requested command
     * @return the requested exposed command specified in the plugin descriptor
     *         under the key pKey
     * @see {@link PluginDescriptionHelper#getExposedCommand(PluginDescriptionHelper.PluginDescriptor, String)}
     */
    public static ExposedCommandName getExposedCommand(String pKey) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), pKey);
    }

    /**
     * @param pKey
     *            the key of the resource
     * @return the requested exposed navigation specified in the plugin
     *         descriptor under the key pKey
     * @see {@link PluginDescriptionHelper#getExposedNavigation(PluginDescriptionHelper.PluginDescriptor, String)}
     */
    public static ExposedNavigationName getExposedNavigation(String pKey) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), pKey);
    }

    /**
     * @return the plugin descriptor retrieved by the descriptor helper
     */
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    /**
     * Blocks the calling thread until the preferences command emits exactly one result. Returns
     * null when the command does not succeed.
     */
    private String getPreference(final String pKey) {
        ActionResult result = getSharedPref(pKey).toBlocking().single();

        if (result.getState() == ActionResult.ActionResultState.SUCCEED) {
            return result.getData().getString(pKey);
        }

        return null;
    }

    private Observable<ActionResult> getSharedPref(final String pKey) {

        // The key is passed both as the request parameter and as the name of the value read back
        // from the result data.
        final CommandRequest request = new CommandRequest(getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        request.getParameters().putString("key", pKey);

        return getPluginContext().runCommand(request);
    }

    /**
     * @param pKey
     *            the key of the resource
     * @return the requested localized string specified in the plugin descriptor
     *         under the key pKey
     * @see {@link BasePlugin#getTranslation(String, String)}
     */
    public static String getTranslation(String pKey) {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), pKey);
    }

    /**
     * Runs on the phone the action requested by a watch event, either an advisor call
     * or a simulated click on a menu item.
     *
     * @param pEvent the watch-related event to handle.
     */
    private void launchActionOnPhone(Event pEvent) {
        // A null action_path would make the string switch below throw a NullPointerException.
        final String path = pEvent.getInfo("action_path");

        switch (path) {
        // These two paths dial an advisor number. Any other path is treated as a menu click driven
        // by menu_identifier.
        case "/cdn-wear-appel-conseiller":
            launchAdvisorCallAction(ProfilSingletonV2.getInstance().getAdvisorPhone());
            break;
        case "/cdn-wear-appel-conseiller-patri": {
            // The private-banking advisor number comes from the current profile preferences, not
            // from the profile singleton, and may be null if that lookup fails.
            launchAdvisorCallAction(getPreference("cepTelephone"));
            break;
        }
        default:
            getPluginContext().simulateClickOnMenuItem(pEvent.getInfo("menu_identifier"));
            break;
        }

        // Stored after the action runs so other components can read the last watch path, whichever
        // branch was taken.
        getPluginContext().setSharedGlobalVariable("watchPath", path);
    }

    private void launchAdvisorCallAction(String pPhoneNumber) {
        final String formattedNumber = Utile.getFormattedPhone(pPhoneNumber);
        // ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + formattedNumber));

        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getPluginContext().getApplication().startActivity(intent);
    }

    private void loadImmoData() {
		// The listener only logs each callback. It must be set before getTauxImmo so the rate
		// callbacks reach it.
		WebServiceSingleton.getInstance().setListener(new WebServiceSingleton.Listener() {
			@Override
			public void agenceFailed() {
				CdnLog.d(TAG, " agenceFailed :");
			}

			@Override
			public void agenceLoaded() {
				CdnLog.d(TAG, " agenceLoaded :");
			}

			@Override
			public void cepFailed() {
				CdnLog.d(TAG, " cepFailed :");
			}

			@Override
			public void conseillerFailed() {
				CdnLog.d(TAG, " conseillerFailed :");
			}

			@Override
			public void conseillerLoaded() {
				CdnLog.d(TAG, " conseillerLoaded :");
			}

			@Override
			public void norplusConfigsLoaded() {
				CdnLog.d(TAG, " norplusConfigsLoaded :");
			}

			@Override
			public void tauxFailed(int i) {
				CdnLog.d(TAG, " tauxFailed :" + i);
			}

			@Override
			public void tauxLoaded(int i) {
				CdnLog.d(TAG, " tauxLoaded :" + i);
			}
		});
		WebServiceSingleton.getInstance().getTauxImmo();
	}

	/*
	 * ----------------------------------------------------------------------
	 * APPLICATION
	 * ----------------------------------------------------------------------
	 */

	@Override
	public List<ActionIntent> getCommandIntents() {
		// Each exposed command key from the descriptor is bound to the class that handles it. A
		// key missing from the descriptor breaks the lookup for that command.
		List<ActionIntent> intentList = new ArrayList<>();

		intentList.add(new ActionIntent(getExposedCommand("TeldatecSetConseillerInfoCommand"), TeldatecSetConseillerInfoCommand.class));
		intentList.add(new ActionIntent(getExposedCommand("AdvisorOrAccountCommand"), AdvisorOrAccountCommand.class));
		intentList.add(new ActionIntent(getExposedCommand("TeldatecOpenPdfCommand"), TeldatecOpenPdfCommand.class));
		intentList.add(new ActionIntent(getExposedCommand("GetUsefulNumberCommand"), GetUsefulNumberCommand.class));
		intentList.add(new ActionIntent(getExposedCommand("WsGetDabListCommand"), WsGetDabListCommand.class));

		return intentList;
	}

	@Override
	public List<MenuEntry> getMainMenuEntries() {
		// The plugin contributes no main-menu entries of its own.
		return Collections.emptyList();
	}

	@Override
	public List<ActionIntent> getNavigationIntents() {
		List<ActionIntent> intentList = new ArrayList<>();

		intentList.add(new ActionIntent(getExposedNavigation("TeldatecFeaturesRootController"), TeldatecController.class));
		intentList.add(new ActionIntent(getExposedNavigation("OppositionController"), OppositionController.class));
		intentList.add(new ActionIntent(getExposedNavigation("OppositionEntController"), OppositionEntController.class));

		return intentList;
	}

	@Override
	public void onEvent(Event pEvent) {
		switch (pEvent.getType()) {
		case ON_START:
			CdnLog.i(TAG, "TeldatecFeaturesPlugin started");
			loadImmoData();
			break;
        case ON_PROFILE_CONFIRMED:
            CdnLog.i(TAG, "TeldatecFeaturesPlugin ON_PROFILE_CONFIRMED");
            // Rates are reloaded once the profile is confirmed, using whatever listener
            // loadImmoData installed at start.
            WebServiceSingleton.getInstance().getTauxImmo();
            break;
		case ON_MIGRATE_USER_PROFILE_DATA:
			// The import runs on a plain background thread so the event dispatch is not blocked.
			// Nothing waits for it or reports its outcome.
			new Thread(new Runnable() {
				public void run() {
					ImportExportData.importDataFromTeldatecApplication();
				}
			}).start();
			break;
        case ON_WATCH:
            launchActionOnPhone(pEvent);
            break;
		default:
			break;
		}
	}
}
