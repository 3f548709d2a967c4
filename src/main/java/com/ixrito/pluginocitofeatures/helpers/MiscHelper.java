/*
 * Reads current-profile data through plugin commands and uses it to decide whether the agency web
 * service may be called again. getPreference and getCurrentProfileStore each run a command and
 * block until its first result arrives. canCallAgencyWs combines the profile singleton with the
 * cached bank, agency and last-connection preferences, then applies the one-month age rule in
 * thisDateIsOneMonthOlderAtLeast.
 */
package com.ixrito.pluginocitofeatures.helpers;

import android.os.Bundle;
import android.text.TextUtils;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.Observable;

public class MiscHelper {
    private static final String PROFILE_BANK = "banque";
    private static final String PROFILE_AGENCY = "agence";

    /**
     * Returns false early when either argument is empty. Otherwise it returns true, except when
     * the cached bank and agency both equal the arguments, the stored last-connection time parses,
     * and that time falls within the past month. For example, the same bank and agency with a last
     * connection two weeks ago gives false, while a different agency gives true without the date
     * being read.
     */
    public static boolean canCallAgencyWs(String pBank, String pAgency) {
        if (TextUtils.isEmpty(pBank) || TextUtils.isEmpty(pAgency)) {
            return false;
        }
        ProfilSingletonV2 profil = ProfilSingletonV2.getInstance();
        if (profil.getIsAgenceEmpty()) {
            TeldatecLog.d("...", "isAgenceEmpty");
            return true;
        }
        String cachedBank = getPreference(PROFILE_BANK);
        String cachedAgency = getPreference(PROFILE_AGENCY);
        String preferenceLastDate = getPreference("derniereConnexion");
        if (!TextUtils.isEmpty(cachedBank) && !TextUtils.isEmpty(cachedAgency) && !TextUtils.isEmpty(preferenceLastDate) &&
                cachedBank.equals(pBank) && cachedAgency.equals(pAgency) ) {
            // Expects the stored value as 14 digits: year, month, day, hour, minute, second. A
            // value that fails to parse is treated as stale and allows the call.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                Date lastDate = sdf.parse(preferenceLastDate);
                return thisDateIsOneMonthOlderAtLeast(lastDate);
            } catch (ParseException e) {
                CdnLog.d("MiscHelper", e.getMessage(), e);
                return true;
            }
        }
        return true;
    }

    public static String getCurrentProfileStore() {
        String store = null;
        CommandRequest cmdReq = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("GetCurrentProfileStoreCommand"));
        Observable<ActionResult> observable = BasePlugin.getPluginContext().runCommand(cmdReq);
        // Blocks the calling thread until the command emits. The method returns null unless the
        // command succeeds.
        ActionResult result = observable.toBlocking().first();
        if (result.getState() == ActionResult.ActionResultState.SUCCEED) {
            Bundle extra = result.getData();
            store = extra.getString("profileId");
        }
        return store;
    }

    public static String getPreference(final String key) {
        String value = null;
        Observable<ActionResult> observablePref = getSharedPref(key);
        // Blocks until the command emits. It returns null when the command fails and an empty
        // string when the command succeeds but holds no value for the key, which is why
        // canCallAgencyWs tests results with TextUtils.isEmpty.
        ActionResult resultPref = observablePref.toBlocking().first();
        if (resultPref.getState() == ActionResult.ActionResultState.SUCCEED) {
            Bundle data = resultPref.getData();
            value = data.getString(key, "");
        }
        return value;
    }

    private static Observable<ActionResult> getSharedPref(final String key) {
        CommandRequest cmdReq = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        cmdReq.getParameters().putString("key", key);
        return BasePlugin.getPluginContext().runCommand(cmdReq);
    }

    /**
     * True when pDate is strictly before the same moment one calendar month ago. Calendar clamps
     * the day, so counting back from the 31st lands on the last day of a shorter previous month.
     */
    private static boolean thisDateIsOneMonthOlderAtLeast(Date pDate) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1); // One month ago
        Date limitDate = cal.getTime();
        CdnLog.d("MiscHelper", "Is given date is older than one month? " + limitDate.after(pDate));
        return limitDate.after(pDate);
    }
}
