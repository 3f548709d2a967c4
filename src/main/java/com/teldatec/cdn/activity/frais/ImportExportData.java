/*
 * Persists serializable objects as Base64 text files, either plain or passed through Crypto,
 * inside a per-profile folder, and runs a one-time migration of files and profile data from the
 * root files folder into profile folder 0. Writes go object → Base64.encodeObject → optional
 * Crypto.encrypt → saveFile; reads go readFile → optional Crypto.decryptNoSalt →
 * Base64.decodeToObject. The static secretKey is derived once and shared by every instance. The
 * migration entry point checks the pof_update_done preference, migrates the saved profile bundle
 * and the web cookies, queues file-move tasks on an executor, and only after shutdown sets the
 * flag and broadcasts ON_MIGRATE_USER_DATA_DONE.
 */
package com.teldatec.cdn.activity.frais;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.bean.MenuHomeSettings;
import com.teldatec.cdn.activity.singleton.ProfilSingleton;
import net.iharder.Base64;
import com.teldatec.cdn.activity.utils.FileManager;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;
import com.ixrito.pluginocitofeatures.helpers.DatasMigrationHelper;
import com.ixrito.pluginocitofeatures.helpers.MiscHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

/**
 * Class de chagement des données.
 * Les données ont toutes pour trait commun d'être sérialisables.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ImportExportData
{
    // Number of seconds shutdownExecutorProperly waits in awaitTermination before it goes on to
    // set the migration flag, whether or not every move task has finished.
    public static final int TIMEOUT = 20;

    // File names, resolved under the current profile folder by getFileSystem or under the root
    // files folder by the migration helpers; most of them also appear in the migration list of
    // importDataFromTeldatecApplication.
    public static final String FILE_PROFILE_SINGLETON         = "FILE_PROFILE_SINGLETON";
    public static final String FILE_TITRES                    = "FILE_TITRE";
    public static final String FILE_CATEGORIES                = "FILE_CATEGORIES";
    public static final String FILE_LIEUX                     = "FILE_LIEUX";
    public static final String FILE_CLIENTS                   = "FILE_CLIENTS";
    public static final String FILE_PROJET                    = "FILE_PROJET";
    public static final String FILE_DEPENSE                   = "FILE_DEPENSE";
    public static final String FILE_TVA                       = "FILE_TVA";
    public static final String FILE_JUSTIFICATIFS             = "FILE_JUSTIFICATIFS";
    // Despite the .json extension, these two names are read and written through Base64 object
    // serialization in importDataSerialisable, just like the other constants.
    public static final String FILE_DATA_CHANGE               = "DATA_CHANGE.json";
    public static final String FILE_DATA_PAYS                 = "DATA_PAYS.json";
    public static final String FILE_MEMO                      = "FILE_MEMO";
    public static final String FILE_INFOS_USER                = "FILE_INFOS_USER";
    public static final String FILE_NOTIFICATION              = "FILE_NOTIFICATION";
    public static final String FILE_SLIDER_PAGE               = "FILE_SLIDER_PAGE";
    public static final String FILE_INFO_VOYAGE_MEMO          = "FILE_INFO_VOYAGE_MEMO";
    public static final String FILE_BCE_CHANGE                = "FILE_BCE_CHANGE";
    public static final String FILE_BCE_PAYS                  = "FILE_BCE_PAYS";
    public static final String FILE_CATEGORIES_ETRANGER       = "FILE_CATEGOERIS_ETRANGER";// nom de fichier mal orthographié, à conserver tel quel
    public static final String ETRANGER_SAVE_PAYS             = "ETRANGER_SAVE_PAYS";
    public static final String FILE_SAVE_IMG_ETRANGER         = "FILE_SAVE_IMG_ETRANGER";
    public static final String FILE_SAVE_IMG_NOTE             = "FILE_SAVE_IMG_NOTE";
    public static final String FILE_PWD_DOCS_ETRANGER         = "FILE_PWD_DOCS_ETRANGER";
    public static final String FILE_ETRANGER_CONVERTISSEUR    = "ConvertisseurSave";
    public static final String FILE_URLSINGLETON               = "FILE_URLSINGLETON";
    public static final String FILE_READ_CONDITIONS_DOC       = "READ_CONDITIONS_DOC";
    public static final String FILE_TAUXSINGLETON             = "FILE_TAUXSINGLETON";
    // Destination name used by moveOldTeldatecFile when FILE_TAUXSINGLETON is moved into folder 0;
    // FILE_ASSISTANCE_TELEPHONE_VC below plays the same role for FILE_ASSISTANCE_TELEPHONE.
    public static final String FILE_TAUXSINGLETON_VC          = "FILE_TAUXSINGLETON2534";
    public static final String FILE_ASSISTANCE_TELEPHONE      = "FILE_ASSISTANCE_TELEPHONE";
    public static final String FILE_ASSISTANCE_TELEPHONE_VC   = "FILE_ASSISTANCE_TELEPHONE2534";
    public static final String FILE_LIST_CATEGORIES_HOME      = "FILE_LIST_CATEGORIES_HOME";
    public static final String FILE_EPARGNE_ML_LIVRET_A       = "FILE_EPARGNE_ML_LIVRET_A";
    public static final String FILE_EPARGNE_ML_LIVRET_J       = "FILE_EPARGNE_ML_LIVRET_J";
    public static final String FILE_EPARGNE_ML_CEL            = "FILE_EPARGNE_ML_CEL";
    public static final String FILE_EPARGNE_ML_CSL            = "FILE_EPARGNE_ML_CSL";
    public static final String FILE_EPARGNE_ML_LDD            = "FILE_EPARGNE_ML_LDD";
    public static final String FILE_EPARGNE_ML_PEL            = "FILE_EPARGNE_ML_PEL";
    public static final String FILE_OFFRES_NORDPLUS           = "FILE_OFFRES_NORDPLUS";
    public static final String FILE_FILTRE_NORDPLUS           = "FILE_FILTRE_NORDPLUS";
    public static final String FILE_NB_OFFRES_NORDPLUS        = "FILE_NB_OFFRES_NORDPLUS";
    public static final String FILE_CONFIGS_NORDPLUS          = "FILE_CONFIGS_NORDPLUS";
    public static final String FILE_INIT_PARAMS               = "FILE_INIT_PARAMS";
    // Preference key of the migration flag; alreadyMigratedDatas treats only the exact string
    // "true" as done.
    public static final String POF_UPDATE_DONE                = "pof_update_done";

    private static final String TAG = "ImportExportData";

    // Used only by instance methods: for the first key derivation in getSecretKey and by the
    // savings legal-mention defaults in importDataSerialisable.
    private Context context;

    // Bundle keys written by migrateProfileDatas into the current profile preferences.
    private static final String PROFILE_CIVILITY                = "civilite";
    private static final String PROFILE_FIRSTNAME               = "prenom";
    private static final String PROFILE_LASTNAME                = "nom";
    private static final String PROFILE_CORPORATENAME           = "raisonSociale";
    private static final String PROFILE_OPERATION               = "marche";
    public static final String PROFILE_BANK                     = "banque";
    public static final String PROFILE_AGENCY                   = "agence";
    public static final String PROFILE_BANKID                   = "30076";
    public static final String PROFILE_AGENCYID                 = "02054";
    private static final String PROFILE_CLUB_NORD_PLUS          = "clubNordPlus";
    private static final String PROFILE_RSANUMBER               = "numRsa";
    private static final String PROFILE_ADVISOR_FIRST_NAME      = "conseillerPrenom";
    private static final String PROFILE_ADVISOR_LAST_NAME       = "conseillerNom";
    private static final String PROFILE_ADVISOR_TEL             = "conseillerTelephone";
    private static final String PROFILE_ADVISOR_EMAIL           = "conseillerEmail";

    // KEY_UTI_COOKIE is the preference key where addUtiCookie stores the identifier; UTI_APP is
    // the cookie name with its trailing "=" passed to deleteCookie.
    private static final String KEY_UTI_COOKIE  = "uti_cookie";
    private static final String UTI_APP         = "UTI_APP=";

    // Name of the destination subfolder for moved files; concatenated into paths it becomes "0",
    // e.g. "<filesDir>/0/FILE_MEMO".
    private static final int MAIN_PROFILE_ID    = 0;

    // Filled lazily by getSecretKey and then reused by every encrypt and decrypt in the process;
    // being public and static, any assignment elsewhere changes the key for all later calls.
    public static SecretKey secretKey;

    public ImportExportData(final Context context)
    {
        this.context = context;
    }

    // Serializes data to Base64 text, passes it to Crypto.encrypt with the shared key and a null
    // third argument, and writes the result; failures are only logged, so callers cannot tell
    // whether the file was written.
    public void cryptData(final Serializable data, final File file)
    {
        try
        {
            String cryptData = Crypto.encrypt(Base64.encodeObject(data), getSecretKey(context), null);

            saveFile(cryptData, file);
        }
        catch (Exception e)
        {
            TeldatecLog.e("CDN", "Exception lors du cryptage des données");
            TeldatecLog.w(e);
        }
    }

    // Reverse of cryptData: reads the file as text, decrypts it with the shared key and decodes
    // the Base64 back into an object. Any exception is logged and null is returned, so null means
    // either a missing file or a failed step.
    public Object decryptData(final File file)
    {
        Object object = null;
        try
        {
            String data = readFile(file);
            String descryptData = Crypto.decryptNoSalt(data ,getSecretKey(context));

            object = Base64.decodeToObject(descryptData);
        }
        catch (Exception e)
        {
            TeldatecLog.e("CDN", "Exception lors du cryptage des données");
            TeldatecLog.w(e);
        }

        return object;
    }

    // Derives the key from the context on the first call only; later calls ignore the argument and
    // return the cached key.
    public static SecretKey getSecretKey(final Context context)
    {
        if (secretKey == null)
        {
            secretKey = Crypto.deriveKey(context);
        }

        return secretKey;
    }

    // Resolves the name in the current profile folder (getFileSystem creates that folder if it is
    // missing) and deletes the file if present; the boolean from delete is ignored and exceptions
    // are only logged.
    public void deleteData(final String fileName)
    {
        try
        {
            final File file = getFileSystem(fileName);
            if (file.exists())
            {
                file.delete();
            }
        }
        catch (Exception e)
        {
            TeldatecLog.w(e);
        }
    }

    // Writes the object as unencrypted Base64 into the current profile folder, overwriting any
    // existing file of that name.
    public void exportDataSerialisable(final Serializable ob, final String fileName)
    {
        final File file = getFileSystem(fileName);
        try
        {
            final String write = Base64.encodeObject(ob);
            saveFile(write, file);
        }
        catch (Exception e)
        {
            TeldatecLog.e("CDN", "Exception lors du cryptage des données");
            TeldatecLog.w(e);
        }
    }

    // Same as exportDataSerialisable but takes a full path and bypasses the profile folder, so the
    // parent directory must already exist for the write to succeed.
    public void exportDataSerialisableDebug(final Serializable ob, final String WholeFileName)
    {
        final File file = new File(WholeFileName);

        try
        {
            final String write = Base64.encodeObject(ob);
            saveFile(write, file);
        }
        catch (Exception e)
        {
            TeldatecLog.e("CDN", "Exception lors du cryptage des données");
            TeldatecLog.w(e);
        }
    }

    // Resolves the profile path and delegates to cryptData, which already logs its own failures.
    public void exportEncryptedDataSerialisable(final Serializable ob, final String fileName)
    {
        final File file = getFileSystem(fileName);

        try
        {
            cryptData(ob, file);
        }
        catch (Exception e)
        {
            TeldatecLog.e("CDN", "Exception lors du cryptage des données");
            TeldatecLog.w(e);
        }
    }

    // Looks first in the profile folder under ConfigFrais.getFilesDir(), then under the
    // application files dir in getCurrentProfileFilesDir(). If neither holds the file and the name
    // is one of the known defaults, a default object is built, written to the first location, and
    // then read back. Example: FILE_TVA missing in both places → creationListTVA() → exported →
    // decoded from disk and returned. A missing file with any other name yields whatever decoding
    // an empty string gives, or null on exception.
    public Object importDataSerialisable(final String fileName)
    {
        Object object = null;
        File file = getFileSystem(fileName);
        // Built on every call, even when the file exists and no default is needed.
        InitialisationDataBase init = new InitialisationDataBase();

        if(!file.exists())
        {
            // Fallback location: same file name, but under the application's own files dir instead
            // of ConfigFrais.getFilesDir().
            File profileFile = new File(getCurrentProfileFilesDir() + File.separator + fileName);
            if(profileFile.exists())
            {
                file = profileFile;
            }
        }

        // Reached only when neither location holds the file; each known name maps to exactly one
        // default builder, and the savings legal mentions need the context.
        if(file != null && !file.exists())
        {
            if(FILE_CATEGORIES.equals(fileName))
            {
                object = init.creationListCategorie();
            }
            else if(FILE_LIEUX.equals(fileName))
            {
                object = init.creationListLieux();
            }
            else if(FILE_TVA.equals(fileName))
            {
                object = init.creationListTVA();
            }
            else if(FILE_DATA_PAYS.equals(fileName))
            {
                object = init.creationListBCEPays();
            }
            else if(FILE_DATA_CHANGE.equals(fileName))
            {
                object = init.creationListBCEChange();
            }
            else if(FILE_INFOS_USER.equals(fileName))
            {
                object = init.getInfoUser();
            }
            else if(FILE_CATEGORIES_ETRANGER.equals(fileName))
            {
                object = init.creationListCategorieEtranger();
            }
            else if(FILE_EPARGNE_ML_LIVRET_A.equals(fileName))
            {
                object = init.getEpargneMentionLegaleLivretA(context);
            }
            else if(FILE_EPARGNE_ML_LIVRET_J.equals(fileName))
            {
                object = init.getEpargneMentionLegaleLivretJ(context);
            }
            else if(FILE_EPARGNE_ML_CEL.equals(fileName))
            {
                object = init.getEpargneMentionLegaleCEL(context);
            }
            else if(FILE_EPARGNE_ML_CSL.equals(fileName))
            {
                object = init.getEpargneMentionLegaleCSL(context);
            }
            else if(FILE_EPARGNE_ML_LDD.equals(fileName))
            {
                object = init.getEpargneMentionLegaleLDD(context);
            }
            else if(FILE_EPARGNE_ML_PEL.equals(fileName))
            {
                object = init.getEpargneMentionLegalePEL(context);
            }

            // Names without a default leave object null, so nothing is written and the read below
            // finds no file.
            if(object != null)
            {
                // The default is saved to the getFileSystem path. Here file still points at that
                // path, so the read below returns a decoded copy of what was just written, not the
                // built instance.
                exportDataSerialisable((Serializable) object, fileName);
            }
        }

        try
        {
            // Any decoding failure, including a corrupt file, gives null; a missing file reaches
            // here as the empty string from readFile.
            object = Base64.decodeToObject(readFile(file));
        }
        catch (Exception e)
        {
            TeldatecLog.w(e);
            object = null;
        }

        return object;
    }

    /**
     * Charge un fichier sérialisé depuis le dossier racine des fichiers (hors dossier du profil).
     * @param fileName le nom du fichier à charger.
     * @return l'objet correspondant au contenu du fichier.
     */
    public static Object importDataSerialisableV2(final String fileName)
    {
        // Unlike importDataSerialisable, this reads the root files folder, not the profile
        // subfolder. It also returns null instead of building a default when the file is absent,
        // and it works without an instance, which lets the static migration code use it.
        Object object = null;
        File file = new File(ConfigFrais.getFilesDir() + File.separator + fileName);

        if (!file.exists())
        {
            return null;
        }

        try
        {
            object = Base64.decodeToObject(readFile(file));
        }
        catch (Exception e)
        {
            CdnLog.d(TAG, e.getMessage(), e);
        }

        return object;
    }

    // decryptData already catches its own exceptions, so a failure here surfaces as null, the same
    // as a missing file.
    public Object importEncryptedDataSerialisable(final String fileName)
    {
        Object object;
        File file = getFileSystem(fileName);
        try
        {
            object = decryptData(file);
        }
        catch (Exception e)
        {
            TeldatecLog.w(e);
            object = null;
        }

        return object;
    }

    // FileWriter truncates any existing file and writes with the platform default charset, the
    // same charset readFile decodes with. It does not create parent directories, and failures are
    // logged rather than thrown.
    private void saveFile(String data, File file)
    {
        try
        {
            PrintWriter out = new PrintWriter(new FileWriter(file));

            out.print(data);
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            TeldatecLog.e("CDN", "Exception lors du création du fichier");
            TeldatecLog.w(e);
        }
    }

    // Returns the whole file as a string, or "" when the file cannot be found or read. If the path
    // is missing, it retries with every "/0" removed, e.g. "<filesDir>/0/FILE_MEMO" becomes
    // "<filesDir>/FILE_MEMO", so data not yet moved into folder 0 can still be read.
    public static String readFile(File fichier)
    {
        if (!fichier.exists())
        {
            // Repli sur le même chemin sans le dossier /0
            File file = new File(fichier.getPath().replace("/0", ""));
            if (!file.exists())
            {
                return "";
            }

            fichier = file;
        }

        FileInputStream stream = null;
        String fichierContenu;

        try
        {
            stream = new FileInputStream(fichier);
            FileChannel fc = stream.getChannel();
            // Maps the whole file read-only from offset 0 to its current size and decodes it in a
            // single pass.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

            fichierContenu = Charset.defaultCharset().decode(bb).toString();
        }
        catch (Exception e)
        {
            TeldatecLog.e("CDN", "Exception lors du lecture " + fichier.getPath(), e);

            fichierContenu = "";
        }
        finally
        {
            // Closing the stream also closes the channel; the already decoded string does not
            // depend on it.
            try
            {
                if (stream != null)
                {
                    stream.close();
                }
            }
            catch (IOException e)
            {
                TeldatecLog.w(e);
            }
        }

        return fichierContenu;
    }

    // Same folder layout as getFileSystem but rooted at the application's files dir. It does not
    // create the directory, so callers may get a File that does not exist.
    public static File getCurrentProfileFilesDir()
    {
        String profilePath = MiscHelper.getCurrentProfileStore();
        String dirPath = BasePlugin.getPluginContext().getApplication().getFilesDir().getPath()
                + File.separator + profilePath;

        return new File(dirPath);
    }

    // Returns null for an empty path, a missing file, or an open failure; otherwise the caller
    // receives an open stream and is responsible for closing it.
    public static FileInputStream loadFile(final String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return null;
        }

        File file = new File(path);
        FileInputStream fileInputStream = null;

        if (file.exists())
        {
            try
            {
                fileInputStream = new FileInputStream(file);
            }
            catch (FileNotFoundException e)
            {
                CdnLog.d("", "loadFile() - " + e.getMessage(), e);
            }
        }

        return fileInputStream;
    }

    /**
     * Get the file requested by the caller in the current profile folder,
     * creating the folder if needed.
     *
     * @param fileName {@link String} fileName to obtain from file system.
     */
    public static File getFileSystem(final String fileName)
    {
        // Path is "<ConfigFrais files dir>/<profile store>/<fileName>". The folder is created on
        // demand with mkdirs, whose result is not checked.
        String profilePath = MiscHelper.getCurrentProfileStore();
        String dirPath = ConfigFrais.getFilesDir() + File.separator + profilePath + File.separator;

        File path = new File(dirPath);
        if (!path.exists())
        {
            path.mkdirs();
            TeldatecLog.i("CDN", "|------- Creating the profile folder -------| ");
        }

        return new File(dirPath + fileName);
    }

    // Runs the one-time migration: flag check, synchronous profile and cookie migration, then 42
    // queued move tasks (user settings, 40 data files, simulator files). Finally it blocks in
    // shutdownExecutorProperly, which sets the flag and sends the completion event.
    public static void importDataFromTeldatecApplication()
    {
        // The flag lives in the current profile preferences, so once it is set this method returns
        // immediately for that profile.
        if(alreadyMigratedDatas())
            return;

        // Each name becomes its own DATAS_FILES task; a name left out here is never handed to the
        // executor by this method.
        final String[] datasFiles = {
                FILE_READ_CONDITIONS_DOC,
                FILE_PWD_DOCS_ETRANGER,
                FILE_CATEGORIES_ETRANGER,
                FILE_SAVE_IMG_ETRANGER,
                ETRANGER_SAVE_PAYS,
                FILE_BCE_CHANGE,
                FILE_BCE_PAYS,
                FILE_TITRES,
                FILE_CATEGORIES,
                FILE_CLIENTS,
                FILE_PROJET,
                FILE_DEPENSE,
                FILE_TVA,
                FILE_JUSTIFICATIFS,
                FILE_DATA_CHANGE,
                FILE_DATA_PAYS,
                FILE_MEMO,
                FILE_INFOS_USER,
                FILE_NOTIFICATION,
                FILE_PROFILE_SINGLETON,
                FILE_SLIDER_PAGE,
                FILE_TAUXSINGLETON,
                FILE_TAUXSINGLETON_VC,
                FILE_ASSISTANCE_TELEPHONE,
                FILE_ASSISTANCE_TELEPHONE_VC,
                FILE_INFO_VOYAGE_MEMO,
                FILE_LIST_CATEGORIES_HOME,
                FILE_URLSINGLETON,
                FILE_EPARGNE_ML_LIVRET_A,
                FILE_EPARGNE_ML_LIVRET_J,
                FILE_EPARGNE_ML_CEL,
                FILE_EPARGNE_ML_CSL,
                FILE_EPARGNE_ML_LDD,
                FILE_EPARGNE_ML_PEL,
                FILE_OFFRES_NORDPLUS,
                FILE_FILTRE_NORDPLUS,
                FILE_NB_OFFRES_NORDPLUS,
                FILE_CONFIGS_NORDPLUS,
                FILE_INIT_PARAMS,
                FILE_ETRANGER_CONVERTISSEUR
        };

        // Load user's document : profil
        loadUserDatas(FILE_PROFILE_SINGLETON);
        // Load teldatec cookies
        loadTeldatecCookies();

        // If no executor can be created, no task is queued and shutdownExecutorProperly is never
        // reached, so the flag stays unset and the next call tries the whole migration again.
        ThreadPoolExecutor executor = DatasMigrationHelper.createThreadPoolExecutor();
        if (executor != null)
        {
            // Preparation of the settings
            Runnable worker = new DatasMigrationHelper.MoveDataFileRunnable("user_settings",
                    DatasMigrationHelper.MIGRATION_MODE.USER_SETTINGS);
            // The user-settings task is submitted first and the simulator task last; whether they
            // run in that order depends on the executor from DatasMigrationHelper.
            executor.execute(worker);

            // Preparation of the datas
            for (int i = 0; i < datasFiles.length; i++)
            {
                String fileName = datasFiles[i];

                worker = new DatasMigrationHelper.MoveDataFileRunnable(fileName,
                        DatasMigrationHelper.MIGRATION_MODE.DATAS_FILES);

                executor.execute(worker);
            }

            // Preparation of the simulator files
            worker = new DatasMigrationHelper.MoveDataFileRunnable("simulator_files",
                    DatasMigrationHelper.MIGRATION_MODE.SIMULATOR_FILES);

            executor.execute(worker);

            // Blocks the calling thread for up to TIMEOUT seconds; the flag is set even when the
            // timeout expires with tasks still pending.
            shutdownExecutorProperly(executor);
        }
    }

    /**
     * Load and apply user settings
     */
    public static void loadUserSettings()
    {
        // Delegates to MenuHomeSettings, which reads the settings file for the current profile.
        MenuHomeSettings.loadCurrentSettingsFromFile();
    }

    /**
     * Check in the current profile preferences whether the datas migration is already done
     * @return boolean value indicating that really the datas migration is already accomplished!
     */
    private static boolean alreadyMigratedDatas()
    {
        // Asks the current profile preferences for POF_UPDATE_DONE through a plugin command and
        // waits synchronously for the first result.
        CommandRequest sharedRequest = new CommandRequest(
                TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        final Bundle params = new Bundle();
        params.putString("key", POF_UPDATE_DONE);
        sharedRequest.setParameters(params);

        // call the command
        ActionResult answer = BasePlugin.getPluginContext().runCommand(sharedRequest)
                .toBlocking().first();

        // extract the value, and convert to boolean
        boolean result = false;
        // A missing answer, missing data or absent key all count as not migrated, so the migration
        // runs.
        if(answer != null && answer.getData() != null)
        {
            Bundle data = answer.getData();
            if(data.containsKey(POF_UPDATE_DONE))
            {
                // Exact string comparison: "TRUE" or a stored boolean would read as false.
                result = "true".equals(data.getString(POF_UPDATE_DONE));
            }
        }

        return result;
    }

    /**
     * Load user's document
     *
     * @param fileName
     *            {@link String} fileName of the file to obtain from file
     *            system.
     */
    private static void loadUserDatas(final String fileName)
    {
        // Reads the profile object from the root files folder, before any move task is queued.
        // Anything that is not a ProfilSingleton is ignored; otherwise profile, agency and CEP
        // bundles are each saved in that order as separate preference commands.
        final Object obj = importDataSerialisableV2(fileName);
        if (obj == null)
        {
            return;
        }

        if (obj instanceof ProfilSingleton)
        {
            CdnLog.d(TAG, "OBJ IS NOT NULL");
            final ProfilSingleton profilSingleton = (ProfilSingleton) obj;

            // Migrate user profile
            migrateProfileDatas(profilSingleton);

            // Migrate user agency
            migrateUserAgencyDatas(profilSingleton);

            // Migrate user CEP
            migrateUserCepDatas(profilSingleton);
        }
    }

    /**
     * Migrate datas from ProfilSingleton to new one
     * @param profilSingleton the old datas object to migrate!
     */
    private static void migrateProfileDatas(ProfilSingleton profilSingleton)
    {
        // Maps the legacy profile object to flat string preferences. The user keys (civilite,
        // prenom, ...) come from the getConseiller* getters and the advisor keys from the
        // getConseillerConseiller* getters. The fixed values mark the user as connected with
        // information, errorCode "0" and an empty previous connection time.
        if(profilSingleton == null) return;

        final Bundle datas = new Bundle();
        // Flags indicating that the user has already been connected and has informations
        datas.putString("neverConnected", "false");
        datas.putString("hasInformations", "true");
        // User information
        datas.putString(PROFILE_CIVILITY, profilSingleton.getConseillerCivilite());
        datas.putString(PROFILE_FIRSTNAME, profilSingleton.getConseillerPrenom());
        datas.putString(PROFILE_LASTNAME, profilSingleton.getConseillerNom());
        datas.putString(PROFILE_CORPORATENAME, profilSingleton.getConseillerRaisonSociale());
        datas.putString(PROFILE_OPERATION, profilSingleton.getConseillerMarche());
        datas.putString(PROFILE_BANK, profilSingleton.getConseillerBanque());
        datas.putString(PROFILE_AGENCY, profilSingleton.getConseillerAgence());
        datas.putString(PROFILE_CLUB_NORD_PLUS, profilSingleton.getConseillerClubNorplus());
        datas.putString(PROFILE_RSANUMBER, profilSingleton.getConseillerNumRsa());
        // Advisor information
        datas.putString(PROFILE_ADVISOR_FIRST_NAME, profilSingleton.getConseillerConseillerPrenom());
        datas.putString(PROFILE_ADVISOR_LAST_NAME, profilSingleton.getConseillerConseillerNom());
        datas.putString(PROFILE_ADVISOR_TEL, profilSingleton.getConseillerConseillerTelephone());
        datas.putString(PROFILE_ADVISOR_EMAIL, profilSingleton.getConseillerConseillerMail());
        // Last wsStatus...
        datas.putString("errorCode", "0");
        // Connection date migrated!
        datas.putString("derniereConnexion", profilSingleton.getConseillerDerniereConnexion());
        // Previous connection time
        datas.putString("previousConnectionTime", "");

        // Effective save of the datas
        CdnLog.d(TAG, "** migrateProfileDatas() - PROFILE BUNDLE: " + datas.toString());
        // Sent as one set command; the outcome is only logged on success.
        saveForCurrentProfile(datas);
    }

    /**
     * Migrate datas from ProfilSingleton to new one
     * @param profilSingleton the old datas object to migrate!
     */
    private static void migrateUserAgencyDatas(ProfilSingleton profilSingleton)
    {
        // Datas preparation
        Bundle datas = new Bundle();
        // Add agency datas
        String agencyId = profilSingleton.getIdAgence();
        String agencyName = profilSingleton.getAgenceName();
        // No null check on the argument here; loadUserDatas only calls this with an object it has
        // already cast successfully.
        datas.putString("ID", agencyId);
        datas.putString("NAME", agencyName);
        datas.putString("MASK", "");
        datas.putString("LON", profilSingleton.getAgenceLongitude());
        datas.putString("ADDRESS1", profilSingleton.getAgenceAddress1());
        // Null optional fields (ADDRESS2 here, Saturday and Sunday slots below) are stored as "",
        // while the other getters are passed through as they are.
        datas.putString("ADDRESS2", (profilSingleton.getAgenceAddress2() == null) ? "" : profilSingleton.getAgenceAddress2());
        datas.putString("REGION_ID", profilSingleton.getAgenceRegionID());
        datas.putString("LAT", profilSingleton.getAgenceLatitude());
        datas.putString("BRAND", profilSingleton.getAgenceBrand());
        datas.putString("TEL", profilSingleton.getAgenceTelephone());
        datas.putString("CITY_NAME", profilSingleton.getAgenceCityName());
        datas.putString("FAX", profilSingleton.getAgenceFax());
        datas.putString("ZIP", profilSingleton.getAgenceZip());
        datas.putString("TYPE_ID", "");
        datas.putString("CITY_ID", profilSingleton.getAgenceCityID());
        // The agency is empty (missing name or ID)
        String agencyEmpty = (!(TextUtils.isEmpty(agencyId)) && !(TextUtils.isEmpty(agencyName))) ? "false" : "true";
        // "false" only when both id and name are non-empty; e.g. id "A1" with a null name stores
        // "true".
        datas.putString("AGENCY_EMPTY", agencyEmpty);

        CdnLog.d(TAG, "** migrateUserAgencyDatas() - agency id: " + agencyId
                + ", agency name: " + agencyName + ", agency empty: " + agencyEmpty);


        // User schedules
        Bundle scheDatas = new Bundle();
        // Day number 1 time are saved
        scheDatas.putString("MO1", profilSingleton.getAgenceMonday1());
        // Keys are a two-letter day code followed by the slot number 1 or 2, e.g. "TU2" for the
        // second Tuesday slot.
        scheDatas.putString("TU1", profilSingleton.getAgenceTuesday1());
        scheDatas.putString("WE1", profilSingleton.getAgenceWednesday1());
        scheDatas.putString("TH1", profilSingleton.getAgenceThursday1());
        scheDatas.putString("FR1", profilSingleton.getAgenceFriday1());
        scheDatas.putString("SA1", (profilSingleton.getAgenceSaturday1() == null) ? "" : profilSingleton.getAgenceSaturday1());
        scheDatas.putString("SU1", (profilSingleton.getAgenceSunday1() == null) ? "" : profilSingleton.getAgenceSunday1());
        // Day number 2 time are saved
        scheDatas.putString("MO2", profilSingleton.getAgenceMonday2());
        scheDatas.putString("TU2", profilSingleton.getAgenceTuesday2());
        scheDatas.putString("WE2", profilSingleton.getAgenceWednesday2());
        scheDatas.putString("TH2", profilSingleton.getAgenceThursday2());
        scheDatas.putString("FR2", profilSingleton.getAgenceFriday2());
        scheDatas.putString("SA2", (profilSingleton.getAgenceSaturday2() == null) ? "" : profilSingleton.getAgenceSaturday2());
        scheDatas.putString("SU2", (profilSingleton.getAgenceSunday2() == null) ? "" : profilSingleton.getAgenceSunday2());

        // Effective save of the datas
        CdnLog.d(TAG, "AGENCY BUNDLE: " + datas.toString());
        CdnLog.d(TAG, "SCHEDULE BUNDLE: " + scheDatas.toString());
        // Agency and schedule bundles are saved as two separate commands, agency first.
        saveForCurrentProfile(datas);
        saveForCurrentProfile(scheDatas);
    }

    /**
     * Migrate datas from ProfilSingleton to new one
     * @param profilSingleton the old datas object to migrate!
     */
    private static void migrateUserCepDatas(ProfilSingleton profilSingleton)
    {
        Bundle cepDatas = new Bundle();
        // Get the CEP datas
        cepDatas.putString("cepNom", profilSingleton.getCepNom());
        // cepProfessionnel and cepVersion have no legacy source and are stored empty.
        cepDatas.putString("cepPrenom", profilSingleton.getCepPrenom());
        cepDatas.putString("cepTelephone", profilSingleton.getCepTel());
        cepDatas.putString("cepEmail", profilSingleton.getCepEmail());
        cepDatas.putString("cepProfessionnel", "");
        cepDatas.putString("cepVersion", "");
        // If the user has a CEP or not
        cepDatas.putString("hasCep", String.valueOf(profilSingleton.getHasCep()));

        // Effective save of the datas
        CdnLog.d(TAG, "CEP BUNDLE: " + cepDatas.toString());
        saveForCurrentProfile(cepDatas);
    }

    /**
     * Load Teldatec cookies and persist them in the native cookie store
     */
    public static void loadTeldatecCookies()
    {
        // On API 18 and below, CookieSyncManager must exist before CookieManager is used, so the
        // instance is created first.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            CookieSyncManager.createInstance(BasePlugin.getPluginContext().getApplication());
        }

        // Load cookies coming from Teldatec app & plugin
        String domain = TeldatecFeaturesPlugin.getConfiguration("wsBaseUrl");

        // Without a configured wsBaseUrl nothing is migrated and the menu is not refreshed.
        if (!TextUtils.isEmpty(domain))
        {
            // getCookie returns the WebView cookies for the URL as one "name=value; name=value"
            // string, which is split on "; " and re-added through CookieHelper as HttpCookie
            // objects.
            String uriDomain = CookieManager.getInstance().getCookie(domain);
            // The formatted domain is used only as the domain attribute of the UTI_APP cookie; the
            // raw URL is used everywhere else.
            String cookieDomain = CookieHelper.formatCookieDomain(domain);
            if(!TextUtils.isEmpty(uriDomain))
            {
                CookieHelper.addWebviewCookies(CookieHelper.convertStringCookieToHttpCookies(Arrays.asList(uriDomain.split("; ")), URI.create(domain)),
                        domain);
            }
            // UTI_APP migration
            String uti = FileManager.readFile(BasePlugin.getPluginContext().getApplication(), "randomID");

            // Set an uti cookie from native private space
            if (!TextUtils.isEmpty(uti))
            {
                // The old UTI_APP cookie is deleted before the new one is added, then the store is
                // persisted for the domain. This runs only when the "randomID" file yields a
                // non-empty value.
                CookieStore.getInstance().deleteCookie(UTI_APP, domain);
                addUtiCookie(cookieDomain, uti);
                CookieStore.getInstance().persistCookies(domain);

                CdnLog.d(TAG, "** Cookie migration done. Refreshing menu...");
            }

            // Runs whenever a domain is configured, even if no cookie was found or migrated.
            refreshMainMenu();
        }
    }

    // Builds a Set-Cookie style string, e.g. uti "abc" gives
    // "UTI_APP=abc;max-age=0;path=/;httponly;domain=<domain>". It hands the parsed cookies to the
    // WebView and also stores the raw value under uti_cookie in the profile preferences.
    private static void addUtiCookie(String domain, String uti)
    {
        final List<HttpCookie> cookies = HttpCookie.parse(String.format("UTI_APP=%s;max-age=0;path=/;httponly;domain=%s", uti, domain));
        CookieHelper.addWebviewCookies(cookies, domain);

        Bundle data = new Bundle();
        data.putString(KEY_UTI_COOKIE, uti);
        saveForCurrentProfile(data);
    }

    /**
     * Refresh the main menu
     */
    private static void refreshMainMenu()
    {
        // Fire-and-forget: the refresh is subscribed with a DefaultObserver and, unlike the
        // preference commands, is not awaited.
        CdnLog.d(TAG, "refreshMainMenu after loading Teldatec cookies");
        BasePlugin.getPluginContext()
                .refreshMainMenu()
                .subscribe(new DefaultObserver<>());
    }

    // Null bundles are ignored. The entries are nested under the "entries" parameter of a
    // CurrentProfilePreferencesSetCommand, and the call waits for the first result; a non-SUCCEED
    // state is silently ignored.
    private static void saveForCurrentProfile(Bundle entries)
    {
        if(entries == null) return;

        CommandRequest sharedRequest = new CommandRequest(
                TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
        sharedRequest.getParameters().putBundle("entries", entries);

        // Call the command
        ActionResult answer = BasePlugin.getPluginContext().runCommand(sharedRequest)
                .toBlocking().first();

        // Log a positive message while flag is saved successfully!
        if(ActionResult.ActionResultState.SUCCEED == answer.getState())
        {
            CdnLog.d(TAG, "** Bundle persisted with success! (" + entries + ")");
        }
    }

    /**
     * Get the name of files in the internal folder for current profile
     * @return An array of {@link String} filled with the name of all files in the main profile folder
     */
    public static String[] listCurrentProfileFolder()
    {
        String[] filesList = null;

        // File.list returns null when the folder does not exist or is not a directory, so callers
        // must handle a null array.
        filesList = getCurrentProfileFilesDir().list();

        return filesList;
    }

    /**
     * Delete the requested file from file system (if it exists!)
     * @param filePath the path of the file we need to delete
     * @return a boolean indicating that the operation ended with success
     */
    public static boolean deleteFile(String filePath)
    {
        // No path = no file!
        if(TextUtils.isEmpty(filePath)) return false;

        // Returns false for an empty path or a missing file; otherwise returns what File.delete
        // reports.
        File file = new File(filePath);
        if(file.exists())
        {
            return file.delete();
        }

        // File doesn't exist
        return false;
    }

    /**
     * Move the requested file to the user folder
     * @param fileName the name of the file to move
     */
    public static void moveOldTeldatecFile(String fileName)
    {
        // Source is the root files folder and destination is folder 0. The two tax-rate and
        // phone-assistance names are renamed to their _VC variants, e.g. FILE_TAUXSINGLETON
        // becomes "<filesDir>/0/FILE_TAUXSINGLETON2534".
        File targetFile = new File(ConfigFrais.getFilesDir() + File.separator + fileName);

        // Check if the current file exists
        if(!targetFile.exists())
        {
            CdnLog.w(TAG, "** moveOldTeldatecFile() - Error: File " + fileName +
                    " doesn't exist, no file to move!");
            return;
        }

        if(FILE_TAUXSINGLETON.equals(fileName))
        {
            fileName = FILE_TAUXSINGLETON_VC;
        }
        else if(FILE_ASSISTANCE_TELEPHONE.equals(fileName))
        {
            fileName = FILE_ASSISTANCE_TELEPHONE_VC;
        }

        // Destination in the main profile folder
        File newFile = new File(ConfigFrais.getFilesDir() + File.separator +
                MAIN_PROFILE_ID + File.separator + fileName);

        // Move the file to the new location
        if (targetFile.renameTo(newFile))
        {
            CdnLog.d(TAG, "** moveOldTeldatecFile() - Success: File " + fileName + " is moved!");
        }
        else
        {
            CdnLog.e(TAG, "** moveOldTeldatecFile() - Error: File " + fileName + " has failed to move!");
        }

    }

    /**
     * Move old Teldatec files for simulators to the user folder
     */
    public static void moveOldTeldatecSimulatorFiles()
    {
        // Prefix of all files of simulator
        moveOldSimulatorFiles("pretimmo_");
        // Each prefix is scanned in turn over the root files folder; files already moved are no
        // longer listed by later scans.
        moveOldSimulatorFiles("pretperso_");
        moveOldSimulatorFiles("livretEpargne_");
        moveOldSimulatorFiles("epargneLogement_");

    }

    // Moves every root-folder file whose name contains the given fragment into folder 0, keeping
    // its name; each failed rename is logged and the loop continues.
    private static void moveOldSimulatorFiles(final String fileComponents)
    {
        FilenameFilter filter = new FilenameFilter()
        {
            @Override
            public boolean accept(final File dir, final String fileName)
            {
                // Uses contains, not startsWith, so the fragment may appear anywhere in the file
                // name.
                return fileName.contains(fileComponents);
            }
        };

        File targetFile = new File(ConfigFrais.getFilesDir());
        File[] listFiles = targetFile.listFiles(filter);

        for (int i = 0; i < listFiles.length; i++)
        {
            File file = listFiles[i];
            File newFile = new File(ConfigFrais.getFilesDir() + File.separator
                    + MAIN_PROFILE_ID + File.separator + file.getName());

            if (file.renameTo(newFile))
            {
                CdnLog.d(TAG, "** moveOldSimulatorFiles() - Success: File " + file.getName() + " is moved!");
            }
            else
            {
                CdnLog.e(TAG, "** moveOldSimulatorFiles() - Error: File " + file.getName() + " has failed to move!");
            }
        }
    }

    // shutdown stops new submissions but lets queued tasks run. After waiting up to TIMEOUT
    // seconds, the flag is saved and the completion event sent whether or not all tasks ended. If
    // the wait is interrupted, neither happens, so the migration runs again on the next call.
    public static void shutdownExecutorProperly(ThreadPoolExecutor executor)
    {
        if(executor == null)
        {
            return;
        }
        try
        {
            executor.shutdown();
            boolean terminated = executor.awaitTermination(TIMEOUT, TimeUnit.SECONDS);
            if(terminated)
            {
                CdnLog.d("", "All tasks have been executed before shutdown");
            }
            else
            {
                CdnLog.d("", "The timeout shutdown the executor before all tasks could be executed");
            }

            updateFlagMigrationDoneInSharedPreferences();

            // Notify that the migration is done
            sendMigrationDone();
        }
        catch (InterruptedException ex)
        {
            CdnLog.d("", ex.getMessage(), ex);
        }
    }

    /**
     * Update the shared preferences to keep in mind that we've already moved the data from the
     * old Teldatec app location to the data storage of the plugin.
     */
    private static void updateFlagMigrationDoneInSharedPreferences()
    {
        final Bundle params = new Bundle();
        // Stored as the string "true" to match the exact comparison in alreadyMigratedDatas.
        params.putString(POF_UPDATE_DONE, "true");

        // Effective save of the preferences
        saveForCurrentProfile(params);
    }

    private static void sendMigrationDone()
    {
        // Info is cleared so the broadcast carries only the event type, without any data left on
        // the event object.
        Event event = EventType.ON_MIGRATE_USER_DATA_DONE.getEvent();
        // Clear all previous information
        event.clearInfo();
        // Send (broadcast) the event
        BasePlugin.getPluginContext().sendEvent(event);
    }
}
