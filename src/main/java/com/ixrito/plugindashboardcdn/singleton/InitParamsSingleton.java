/*
 * Keeps one lazily created set of start-up parameters that survives restarts by being serialized
 * through ImportExportData under the key "FILE_INIT_PARAMS". getInstance loads it on its first
 * call, the setters change it in memory, and save writes it back. save reads the static field,
 * which stays null until getInstance has run.
 */
package com.ixrito.plugindashboardcdn.singleton;

import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugindashboardcdn.business.ImportExportData;

import java.io.Serializable;

public class InitParamsSingleton implements Serializable{

    private static final long serialVersionUID = 999680293537748893L;
    /**
     * Cached instance, filled only by getInstance; load alone returns a new object without caching
     * it.
     */
    private static InitParamsSingleton instance;

    private String androidPackage;
    private boolean sinistreActivated = true;
    private boolean nPNewsletterDispoAndroid;
    private String sinistreUrlSchemeIOs = "assurancescdnios://";
    private final String sinistreUrlStoreIOs = "https://itunes.apple.com/fr/app/example-app/id000000000?l=fr&mt=8";
    private final boolean androidDispo = true;
    private final boolean nPNewsletterDispoIos = false;
    private final boolean nordPlusDispoIos = true;

    /**
     * Defaults used whenever nothing is stored or the stored object can't be cast.
     */
    private InitParamsSingleton(){
        androidPackage = "com.cdn";
        nPNewsletterDispoAndroid = false;
    }

    public static InitParamsSingleton getInstance(){
        if(InitParamsSingleton.instance == null){
            InitParamsSingleton.instance = InitParamsSingleton.load();
        }
        return InitParamsSingleton.instance;
    }

    public static InitParamsSingleton load(){
        ImportExportData ied = new ImportExportData(BasePlugin.getPluginContext().getApplication());
        Object import_ = ied.importDataSerialisable("FILE_INIT_PARAMS");
        if(import_ != null){
            try{
                // A stored object of another type throws ClassCastException here, which falls back
                // to fresh defaults instead of failing.
                return (InitParamsSingleton) import_;
            }catch(Exception e){
                CdnLog.e("InitParamsSingleton", e.toString());
                return new InitParamsSingleton();
            }
        }else return new InitParamsSingleton();
    }

    public static void save(){
        ImportExportData ied = new ImportExportData(BasePlugin.getPluginContext().getApplication());
        // Setter changes are lost on the next load unless this runs after them.
        ied.exportDataSerialisable(InitParamsSingleton.instance, "FILE_INIT_PARAMS");
    }

    public String getAndroidPackage() {
        return androidPackage;
    }

    /**
     * Always true, with no backing field, so it is not persisted.
     */
    public boolean isNordPlusDispoAndroid() {
        return true;
    }

    public boolean isSinistreActivated() {
        return sinistreActivated;
    }

    public boolean isnPNewsletterDispoAndroid() {
        return nPNewsletterDispoAndroid;
    }

    public void setAndroidPackage(String androidPackage) {
        this.androidPackage = androidPackage;
    }

    public void setSinistreActivated(boolean isSinistreActivated) {
        this.sinistreActivated = isSinistreActivated;
    }

    public void setnPNewsletterDispoAndroid(boolean nPNewsletterDispoAndroid) {
        this.nPNewsletterDispoAndroid = nPNewsletterDispoAndroid;
    }
}
