package com.ixrito.templateoriginalcdn.command.biometric.authent;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;

import java.util.Calendar;
import java.util.Date;

import rx.Observable;

/**
 * This class checks whether a non-expired jetonBio and its metadata are stored in user preferences
 */
public class CheckBioTokenAvailableCommand extends BaseCommand {

    /**
     * Returns true only when "exp_date" exists and lies in the past; a missing field or object
     * counts as not expired, and malformed JSON throws from Gson.
     */
    private boolean checkIfMetaDataIsExpired(String metaDataStr){
        JsonObject metaDatas = new Gson().fromJson(metaDataStr, JsonElement.class).getAsJsonObject();
        if(metaDatas != null){
            // Read as milliseconds since the epoch, since it is passed to setTimeInMillis.
            JsonElement  metaDataE = metaDatas.get("exp_date");
            if(metaDataE != null){
                // récupère l'expireAt timeSamp
                long expTimeStamp = metaDataE.getAsLong();
                // récupère la date actuelle
                Calendar calendar = Calendar.getInstance();
                // Current time must be captured before the calendar is reset to the expiry
                // instant.
                Date currentDate = calendar.getTime();
                calendar.setTimeInMillis(expTimeStamp);
                Date expDateTime = calendar.getTime();
                // si la date de fin est antérieure à la date actuelle alors isExpired <=> true
                return expDateTime != null && expDateTime.before(currentDate);
            }
        }
        return false;
    }

    /**
     * Blocks the caller until the preference command emits its first result.
     */
    public String getCurrentProfileBioMetadata(){
        Observable<ActionResult> res = getCurrentProfilePreference("TAG_AUTHENT_BIO_META");
        return res.toBlocking().first().getData().getString("TAG_AUTHENT_BIO_META");
    }

    /**
     * Méthode permettant de récuperer le jeton Bio du profil courant
     * @return jeton Bio
     */
    public String getCurrentProfileBioToken(){
        // Blocks until the preference lookup completes; an empty stream or error surfaces as an
        // exception here.
        Observable<ActionResult> res =  this.getCurrentProfilePreference("TAG_AUTHENT_BIO_TOKEN");
        return res.toBlocking().first().getData().getString("TAG_AUTHENT_BIO_TOKEN");
    }
    /**
     * Méthode permettant de récuperer une prefenrece dans les préférences utilisateurs du profil courant
     * @param key :  clé sur laquelle on veut faire une recherche de préférence
     * @return  Valeur de la préférence
     */
    public Observable<ActionResult> getCurrentProfilePreference(String key){
        // Each lookup runs the exposed preference command for the current profile, keyed by the
        // requested tag.
        CommandRequest request = new CommandRequest(OriginalCDNTemplate.getExposedCommand("CurrentProfileGetUserPreferencesCommand"));
        request.getParameters().putString("key",key);
        return BasePlugin.getPluginContext().runCommand(request);
    }


    /**
     * Reports isBioTokenPresent; a token needs both the token and its metadata, non-empty and not
     * expired.
     */
    @Override
    protected ActionResult run() throws CommandException {
        Context context = BasePlugin.getPluginContext().getApplication().getApplicationContext();
        String tokenBio = null;
        String meta = null;
        // Without an application context no lookup is made, so the token is reported absent.
        if (context != null) {
            tokenBio = getCurrentProfileBioToken();
            meta = getCurrentProfileBioMetadata();
        }
        ActionResult res = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        if(tokenBio == null || tokenBio.isEmpty() || meta == null || meta.isEmpty()) { // si vide ou à null, pas de jeton Bio
            res.getData().putString("isBioTokenPresent", "false");
        } // sinon on execute le code ci dessous
        else{
            // Only the metadata decides expiry; the token itself is not inspected.
            boolean isExpired = checkIfMetaDataIsExpired(meta);
            if(isExpired){
                res.getData().putString("isBioTokenPresent", "false");
            }
            else{
                res.getData().putString("isBioTokenPresent", "true");
            }
        }
        return res;
        }
    @Override
    public boolean checkParameters() {
        return true;
    }
}
