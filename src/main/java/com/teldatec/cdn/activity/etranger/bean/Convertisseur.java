/*
 * Keeps one process-wide converter state (an amount and two Pays) and persists it with Java
 * serialization to a file in the current profile directory. getInstance reads that file lazily on
 * first use. If reading or casting fails for any reason, the state is rebuilt with amount 1 and
 * the euro country as first country. Every setter and swap rewrites the whole file at once, so
 * callers need no separate save step.
 */
package com.teldatec.cdn.activity.etranger.bean;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.frais.ImportExportData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Convertisseur implements Serializable {

    private static final long serialVersionUID = 6501627734840161919L;

    /**
     * Null until the first getInstance or resetToOriginalState call; after that it is reused.
     */
    static private Convertisseur instance;

    public static final String SAVE_NAME = "ConvertisseurSave";


    /**
     * @return the full path of the save file
     */
    private static String getFilePath()
    {
        return ImportExportData.getCurrentProfileFilesDir().getAbsolutePath() + File.separator
                + SAVE_NAME;
    }

    public static Convertisseur getInstance() {
        if (instance == null) {
            load();
        }
        return instance;
    }

    private static void load() {
        try {
            FileInputStream fis = new FileInputStream(new File(getFilePath()));
            ObjectInputStream ois = new ObjectInputStream(fis);
            instance = (Convertisseur) ois.readObject();
            ois.close();
        } catch (Exception e) {
            // A missing file on first run also ends up here, so a fresh install starts from the
            // default state.
            resetToOriginalState();
        }
    }

    public static void resetToOriginalState() {
        TeldatecLog.d("convertisseur", "resetToOriginalState");
        // The instance is assigned before setPays1 so that setPays1's save writes this default
        // state to disk, replacing an unreadable file.
        instance = new Convertisseur();
        instance.setPays1(BCE.getInstance().getPaysFromMonnaieIso("EUR"));
    }

    private void save() {
        // Any failure while writing is ignored, so the in-memory state can differ from the file
        // afterwards.
        try {
            FileOutputStream fos = new FileOutputStream(new File(getFilePath()));
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(this);
            oos.close();
        } catch (Exception e) {
        }
    }

    /* ***************
     * Les attributs *
     *****************/
    private int amount = 1;

    private Pays pays1;
    private Pays pays2;

    /**
     * Constructeur privé
     */
    private Convertisseur() {
        super();
    }

    /* *****************************
     * Les getter/setter d'instance*
     *******************************/
    public int getAmount() {
        return amount;
    }

    public Pays getPays1() {
        return pays1;
    }

    public Pays getPays2() {
        return pays2;
    }

    public void setAmount(int amount) {
        this.amount = amount;
        save();
    }

    public void setPays1(Pays pays1) {
        this.pays1 = pays1;
        save();
    }

    public void setPays2(Pays pays2) {
        this.pays2 = pays2;
        save();
    }

    /**
     * Exchanges the two countries and saves once, after both have moved; either one may be null.
     */
    public void swap() {
        Pays pays2Save = pays2;
        pays2 = pays1;
        pays1 = pays2Save;
        save();
    }
    
}
