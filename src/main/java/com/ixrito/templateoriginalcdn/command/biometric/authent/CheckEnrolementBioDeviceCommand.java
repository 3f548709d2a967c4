package com.ixrito.templateoriginalcdn.command.biometric.authent;

import android.content.Context;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;

import rx.Observable;

/**
 * Reports whether the current profile holds a PDC token, which marks the device as enrolled.
 */
public class CheckEnrolementBioDeviceCommand extends BaseCommand {

    /**
     * Méthode permettant de récupérer le pdc token dans les profil courant
     * @return jeton PDC
     */
    public String getCurrentProfilePdcToken(){
        Observable<ActionResult> res = this.getCurrentProfilePreference("TAG_AUTHENT_PDC_TOKEN");
        // Blocks until the preference lookup emits its first result.
        return res.toBlocking().first().getData().getString("TAG_AUTHENT_PDC_TOKEN");
    }


    /**
     * Méthode permettant de récuperer une prefenrece dans les préférences utilisateurs du profil courant
     * @param key :  clé sur laquelle on veut faire une recherche de préférence
     * @return  Valeur de la préférence
     */
    public Observable<ActionResult> getCurrentProfilePreference(String key){
        CommandRequest request = new CommandRequest(OriginalCDNTemplate.getExposedCommand("CurrentProfileGetUserPreferencesCommand"));
        request.getParameters().putString("key",key);
        return BasePlugin.getPluginContext().runCommand(request);
    }

    @Override
    protected ActionResult run() {
        // A null context skips the lookup, so the device is reported as not enrolled.
        Context context = BasePlugin.getPluginContext().getApplication().getApplicationContext();
        String jettonPdcStr = null;
        if(context != null){
            jettonPdcStr = getCurrentProfilePdcToken();
        }
        ActionResult res = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        if(jettonPdcStr == null || jettonPdcStr.isEmpty()) {
            res.getData().putString("isEnroledDevice","false");// donne false si jetonPdc est vide
        } // sinon on execute le code ci dessous
        else{
            // The token itself is returned alongside the flag only when enrolled.
            res.getData().putString("isEnroledDevice","true");
            res.getData().putString("jetonPdc",jettonPdcStr);
        }
        return res;
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
