/*
 * Holds a password, a secret question and answer, and two failed-attempt counters, and persists
 * them through ImportExportData under the key "FILE_PWD_DOCS_ETRANGER". The static helpers each
 * load or create a storage, change it and write it back. checkPwd and saveSession write the
 * instance they are called on. Creating a new password first erases every stored document image
 * and thumbnail and empties the saved document list under "FILE_SAVE_IMG_ETRANGER". Each check
 * returns its counter, so callers can act on the number of consecutive failures.
 */
package com.teldatec.cdn.activity.etranger.bean;

import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PasswordStorage implements Serializable {

    private static final long serialVersionUID = 1127641541958605216L;


    /* ***************
     * Les attributs *
     *****************/

    public String password;
    /**
     * Consecutive wrong passwords since the last correct one; reset by a correct password or by a
     * correct secret answer.
     */
    public int currentFalseTry;

    public String questionSecret;
    public String repense;
    /**
     * Consecutive wrong secret answers; reset only by a correct answer or by questionSecurite.
     */
    public int currentFalseTryIssue;


    public static int checkQuestionSecurite (String questionSecret, String repense) {
        PasswordStorage passwordStorage = getSession();
        ImportExportData importExport = new ImportExportData(MainActivity.currentContext.getContext());
        // Question and answer both match ignoring case, unlike checkPwd, which is exact. Example:
        // two wrong answers then a right one return 1, 2 and then 0.
        if (questionSecret.equalsIgnoreCase(passwordStorage.questionSecret) && repense.equalsIgnoreCase(passwordStorage.repense)) {
            passwordStorage.currentFalseTryIssue = 0;
            passwordStorage.currentFalseTry = 0;
        } else {
            passwordStorage.currentFalseTryIssue++;
        }
        //il faut sauvegarder de toute maniere
        importExport.exportEncryptedDataSerialisable(passwordStorage, "FILE_PWD_DOCS_ETRANGER");
        // Returns 0 after a success, so any positive value means the last attempt failed.
        return passwordStorage.currentFalseTryIssue;
    }
    public static PasswordStorage createNewPassword (String password) {
        PasswordStorage passwordStorage = new PasswordStorage(password);
        // Documents are erased before the new password is stored.
        PasswordStorage.deleteAllDocuments();
        ImportExportData importExport = new ImportExportData(MainActivity.currentContext.getContext());
        importExport.exportEncryptedDataSerialisable(passwordStorage, "FILE_PWD_DOCS_ETRANGER");
        return passwordStorage;
    }

    /**
     * Supprime tous les fichiers photos
     */
    public static void deleteAllDocuments() {

        //on charge le contenu des documents
        ImportExportData importExport = new ImportExportData(MainActivity.currentContext.getContext());
        List<Justificatif> listeJusticatifs = (List<Justificatif>) importExport.importEncryptedDataSerialisable( "FILE_SAVE_IMG_ETRANGER" );

        //rien à supprimer
        if (listeJusticatifs == null) {
            // Nothing is rewritten on this path, so an unreadable list leaves its save file
            // untouched.
            return;
        }

        File fichier;
        for (Justificatif justificatifCourant : listeJusticatifs) {
            //On supprime son fichier image
            fichier = ConfigFrais.getCheminPiecesJointsImgEtranger(BasePlugin.getPluginContext().getApplication(), justificatifCourant.getImageName());
            // Missing files are skipped, and the result of delete is not checked.
            if(fichier.exists()){
                fichier.delete();
            }

            //On supprime son fichier miniature
            fichier = ConfigFrais.getCheminPiecesJointsMiniatureEtranger(BasePlugin.getPluginContext().getApplication(), justificatifCourant.getImageName());
            if(fichier.exists()){
                fichier.delete();
            }

        }

        //On reset la liste dans le fichier de sauvegarde (exécuter que si la liste avait été correctement importé)
        List<Justificatif> listeJusticatif = new ArrayList<Justificatif>();
        importExport.exportEncryptedDataSerialisable((Serializable) listeJusticatif, "FILE_SAVE_IMG_ETRANGER");
    }


    /**
     * Overwrites the stored session with an empty one: no password, no question, and both counters
     * at 0.
     */
    public static void deleteSession() {
        PasswordStorage passwordStorage = new PasswordStorage();
        ImportExportData importExport = new ImportExportData(MainActivity.currentContext.getContext());
        importExport.exportEncryptedDataSerialisable(passwordStorage, "FILE_PWD_DOCS_ETRANGER");
    }

    public static PasswordStorage getSession() {
        ImportExportData importExport = new ImportExportData(MainActivity.currentContext.getContext());
        // Returns whatever the import yields, cast without a check; no default is created when
        // nothing is stored.
        return  (PasswordStorage) importExport.importEncryptedDataSerialisable( "FILE_PWD_DOCS_ETRANGER" );
    }

    public static void questionSecurite (String questionSecret, String 	repense) {
        PasswordStorage passwordStorage = getSession();
        passwordStorage.questionSecret = questionSecret;
        passwordStorage.repense = repense;
        // Setting a new question clears the answer-failure count but keeps the password and its
        // counter.
        passwordStorage.currentFalseTryIssue = 0;
        ImportExportData importExport = new ImportExportData(MainActivity.currentContext.getContext());
        importExport.exportEncryptedDataSerialisable(passwordStorage, "FILE_PWD_DOCS_ETRANGER");
    }

    private PasswordStorage(String password) {
        this (password, 0);
    }

    /**
     * Leaves every field null or 0; deleteSession stores such an empty instance.
     */
    public PasswordStorage () {

    }

    private PasswordStorage(String password, int currentFalseTry) {
        this.password = password;
        this.currentFalseTry = currentFalseTry;
    }

    public int checkPwd(String password) {
        // Exact, case-sensitive comparison. Example: two wrong passwords return 1 then 2, and a
        // correct one then returns 0.
        if (this.password.equals(password)) {
            currentFalseTry = 0;
        } else {
            currentFalseTry++;
        }
        ImportExportData importExport = new ImportExportData(MainActivity.currentContext.getContext());
        // The counter is saved on every attempt, so it survives restarts.
        importExport.exportEncryptedDataSerialisable(this, "FILE_PWD_DOCS_ETRANGER");
        return this.currentFalseTry;
    }

    public void saveSession () {
        ImportExportData importExport = new ImportExportData(MainActivity.currentContext.getContext());
        importExport.exportEncryptedDataSerialisable(this, "FILE_PWD_DOCS_ETRANGER");
    }
}
