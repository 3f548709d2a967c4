/*
 * Stores Serializable objects as text files in a folder named 0 under ConfigFrais.getFilesDir,
 * either plainly or encrypted. Writing turns an object into a Base64 string, optionally encrypts
 * it with Crypto.encrypt under a key derived once and cached in the static secretKey, and writes
 * it with saveFile; reading runs readFile and the reverse steps. importDataSerialisable also seeds
 * a default object from InitialisationDataBase for several file names when the file does not exist
 * yet. Errors are logged and swallowed, so callers see null, an empty string or a file that was
 * never written rather than an exception.
 */
package com.ixrito.plugindashboardcdn.business;

import android.content.Context;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugindashboardcdn.DashboardCdnPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import javax.crypto.SecretKey;

public class ImportExportData{

	private Context context;

	/**
	 * Passed as the filename argument; each value is used directly as the file name inside the
	 * storage folder.
	 */
	public static final String FILE_CATEGORIES = "FILE_CATEGORIES";
	public static final String FILE_CATEGOERIS_ETRANGER = "FILE_CATEGOERIS_ETRANGER";
	public static final String FILE_LIEUX = "FILE_LIEUX";
	public static final String FILE_PROJET = "FILE_PROJET";
	public static final String FILE_MEMO = "FILE_MEMO";
	public static final String FILE_CLIENTS = "FILE_CLIENTS";
	public static final String FILE_TITRES = "FILE_TITRE";
	public static final String FILE_NOTIFICATION = "FILE_NOTIFICATION";
	public static final String FILE_DEPENSE = "FILE_DEPENSE";
	public static final String FILE_PROFIL = "FILE_PROFIL";
	public static final String FILE_TAUXSINGLETON = "FILE_TAUXSINGLETON";
	public static final String FILE_URLSINGLETON = "FILE_URLSINGLETON";
	public static final String FILE_PWD_DOCS_ETRANGER = "FILE_PWD_DOCS_ETRANGER";
	public static final String FILE_SAVE_IMG_ETRANGER = "FILE_SAVE_IMG_ETRANGER";
	public static final String FILE_SLIDER_PAGE = "FILE_SLIDER_PAGE";
	public static final String FILE_INIT_PARAMS = "FILE_INIT_PARAMS";
	public static final String FILE_TVA = "FILE_TVA";
	public static final String FILE_INFOS_USER = "FILE_INFOS_USER";
	public static final String FILE_JUSTIFICATIFS = "FILE_JUSTIFICATIFS";
	public static final String FILE_BCE_PAYS = "FILE_BCE_PAYS";
	public static final String FILE_BCE_CHANGE= "FILE_BCE_CHANGE";
	public static final String FILE_ASSISTANCE_TELEPHONE= "FILE_ASSISTANCE_TELEPHONE";

	public static final String FILE_EPARGNE_ML_LIVRET_A = "FILE_EPARGNE_ML_LIVRET_A";
	public static final String FILE_EPARGNE_ML_LIVRET_J = "FILE_EPARGNE_ML_LIVRET_J";
	public static final String FILE_EPARGNE_ML_CEL = "FILE_EPARGNE_ML_CEL";
	public static final String FILE_EPARGNE_ML_CSL = "FILE_EPARGNE_ML_CSL";
	public static final String FILE_EPARGNE_ML_LDD = "FILE_EPARGNE_ML_LDD";
	public static final String FILE_EPARGNE_ML_PEL = "FILE_EPARGNE_ML_PEL";

	public static final String FILE_PROFILE_SINGLETON = "FILE_PROFILE_SINGLETON";

	//NP composant
	public static final String FILE_CONFIGS_NORDPLUS = "FILE_CONFIGS_NORDPLUS";
	public static final String FILE_OFFRES_NORDPLUS = "FILE_OFFRES_NORDPLUS";
	public static final String FILE_NB_OFFRES_NORDPLUS = "FILE_NB_OFFRES_NORDPLUS";
	public static final String FILE_FILTRE_NORDPLUS = "FILE_FILTRE_NORDPLUS";

	public static final String FILE_INFO_VOYAGE_MEMO = "FILE_INFO_VOYAGE_MEMO";

	public static final String FILE_LIST_CATEGORIES_HOME = "FILE_LIST_CATEGORIES_HOME";
	/**
	 * Shared by every instance and set on first use by getSecretKey; null until then.
	 */
	public static SecretKey secretKey = null;

	public ImportExportData(Context context){
		this.context = context;
	}

	/**
	 * Runs the consumed CurrentProfilePreferencesGetCommand through the plugin context and returns
	 * the profileId string from the result data when the state is SUCCEED; any other state gives
	 * null.
	 */
	public static String getCurrentProfileStore(){
		CommandRequest commandRequest = new CommandRequest(
				DashboardCdnPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));

		String profileId;

		//On recupere la valeur depuis le SharedPreference global au profil courant.
		ActionResult actionResult = (ActionResult) BasePlugin.getPluginContext().runCommand(commandRequest).b0().b();
		if(actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
			profileId = actionResult.getData().getString("profileId");
			return profileId;
		}
		return null;
	}

	private File getFileSystem(String filename){
		// Example: filename FILE_TVA resolves to <filesDir>/0/FILE_TVA. The folder is created on
		// demand, so every read, write or delete through this method also makes sure it exists.
		String path = ConfigFrais.getFilesDir(context) + File.separator + "0"
				+ File.separator;
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
			CdnLog.i("CDN","|------- Creating the profile folder (BUSINESS) -------| ");
		}
		return new File(path+filename);

	}

	/**
	 * retourne une secretKey
	 * si elle existe pas alors on la créé
	 * @return la secret key
	 */
	public static SecretKey getSecretKey(Context context) {
		// The key is derived only on the first call; later calls return the cached key and ignore
		// their context argument.
		if(secretKey == null) {
			secretKey = com.ixrito.plugindashboardcdn.business.Crypto.deriveKey(context);
		}
		return secretKey;
	}

	private void saveFile(String data, File file) {

		PrintWriter out;
		try {
			// FileWriter truncates an existing file, so each save replaces the previous content,
			// and it encodes with the platform default charset, the same one readFile uses to
			// decode.
			out = new PrintWriter(new FileWriter(file));
			out.print(data);
			// Vide la sortie si quelque chose reste en mémoire tampon
			out.flush();
			out.close();
		} catch (Exception e) {
			// Failures stop here, so the caller is not told that the write did not happen.
			CdnLog.e("CDN", "Exception lors du création du fichier");
			CdnLog.w("", e.getMessage());
		}

	}

	public void cryptData(Serializable obj, File file) {

		try {
			// The object is Base64-encoded first and that text is then encrypted; decryptData
			// undoes the two steps in reverse with Crypto.decryptNoSalt and decodeToObject.
			saveFile(com.ixrito.plugindashboardcdn.business.Crypto.encrypt(com.ixrito.plugindashboardcdn.statiq.Base64.encodeObject(obj), getSecretKey(context),null), file);
		} catch (Exception e) {
			CdnLog.e("CDN", "Exception lors du cryptage des données");
			CdnLog.w("", e.getMessage());
		}
	}

	public Object decryptData(File file) {

		Object object = null;

		try {
			// Any exception while reading, decrypting or decoding leaves object null.
			object = com.ixrito.plugindashboardcdn.statiq.Base64.decodeToObject(com.ixrito.plugindashboardcdn.business.Crypto.decryptNoSalt(readFile(file), getSecretKey(context)));
		} catch (Exception e) {
			CdnLog.e("CDN", "Exception lors du cryptage des données");
			CdnLog.w("", e.getMessage());
		}

		return object;
	}
	
	public void deleteData(String filename){
		
		try {
			// Goes through getFileSystem, so the folder may be created even when there is nothing
			// to delete.
			File f = getFileSystem(filename);
			
			if(f.exists()){
				f.delete();
			}
		} catch (Exception e) {
			CdnLog.w("", e.getMessage());
		}
		
	}

	public void exportDataSerialisable(Serializable object, String filename) {
		File file = getFileSystem(filename);
		try {
			saveFile(com.ixrito.plugindashboardcdn.statiq.Base64.encodeObject(object), file);
		} catch (Exception e) {
			CdnLog.d("CDN","--");
		}
	}

	public void exportDataSerialisableDebug(Serializable object, String filename){
		// Uses filename as a full path instead of placing it in the storage folder, and writes it
		// unencrypted.
		File file = new File(filename);
		try {
			saveFile(com.ixrito.plugindashboardcdn.statiq.Base64.encodeObject(object), file);
		}catch (Exception e){
			CdnLog.e("CDN", "Exception lors du cryptage des données");
			CdnLog.w("", e.getMessage());
		}
	}

	public void exportEncryptedDataSerialisable(Serializable object, String filename) {
		// Files written here need importEncryptedDataSerialisable to be read back, since it
		// decrypts before decoding.
		File file = getFileSystem(filename);

		try{
			cryptData(object,file);
		}catch (Exception e){
			CdnLog.e("CDN", "Exception lors du cryptage des données");
			CdnLog.w("", e.getMessage());
		}

	}

	public Object importDataSerialisable(String filename) {
		Object object = null;
		File file = getFileSystem(filename);
		// Built on every call, even when the file already exists and no default is needed.
		InitialisationDataBase initDataBase = new InitialisationDataBase(context);

		// For a missing file only the names listed below get a default object; the BCE names and
		// any other name get none, so nothing is written for them.
		if (!file.exists()) {
			if(FILE_CATEGORIES.equals(filename)){
				object = initDataBase.creationListCategorie();
			}else if(FILE_LIEUX.equals(filename)){
				object = initDataBase.creationListLieux();
			}else if (FILE_TVA.equals(filename)){
				object = initDataBase.creationListTVA();
			}else if(FILE_BCE_PAYS.equals(filename) || FILE_BCE_CHANGE.equals(filename)){
				object = null;
			}else if(FILE_INFOS_USER.equals(filename)){
				object = initDataBase.getInfoUser();
			}else if(FILE_CATEGOERIS_ETRANGER.equals(filename)){
				object = initDataBase.creationListCategorieEtranger();
			}else if(FILE_EPARGNE_ML_LIVRET_A.equals(filename)){
				object = initDataBase.getEpargneMentionLegaleLivretA(context);
			}else if(FILE_EPARGNE_ML_LIVRET_J.equals(filename)){
				object = initDataBase.getEpargneMentionLegaleLivretJ(context);
			}else if(FILE_EPARGNE_ML_CEL.equals(filename)){
				object = initDataBase.getEpargneMentionLegaleCEL(context);
			}else if(FILE_EPARGNE_ML_CSL.equals(filename)){
				object = initDataBase.getEpargneMentionLegaleCSL(context);
			}else if(FILE_EPARGNE_ML_LDD.equals(filename)){
				object = initDataBase.getEpargneMentionLegaleLDD(context);
			}else if(FILE_EPARGNE_ML_PEL.equals(filename)){
				object = initDataBase.getEpargneMentionLegalePEL(context);
			}


			// Defaults are saved unencrypted and then read back below, so the caller receives a
			// deserialized copy rather than the object just built.
			if(object!=null){
				exportDataSerialisable((Serializable) object, filename);
			}


		}

		try {
			// Any exception while decoding is logged and turned into null.
			return com.ixrito.plugindashboardcdn.statiq.Base64.decodeToObject(readFile(file));
		} catch (Exception e) {
			CdnLog.w("", "error: " + e.getMessage());
			return null;
		}
	}

	public Object importEncryptedDataSerialisable(String filename) {


		// No default is created here: a missing file goes straight to decryptData.
		File file = getFileSystem(filename);
		try {
			return decryptData(file);
		} catch (Exception e) {
			CdnLog.w("", e.getMessage());
			return null;
		}

	}

	public String readFile(File file) {

		FileInputStream fis = null;
		try {
			try {
				fis = new FileInputStream(file);
				FileChannel fc = fis.getChannel();
				// Maps the whole file read-only and decodes it with the platform default charset
				// in one step.
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
				Charset charset = Charset.defaultCharset();
				return charset.decode(bb).toString();
			} catch (Exception e) {
				// Any failure, such as a missing file, is logged and falls through to the
				// empty-string result below.
				CdnLog.d("CDN", "-");
			}
		} finally {
			// Runs on both the success and the failure path, so the stream is closed even when the
			// decode returns early.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					CdnLog.w("", e.getMessage());
				}
			}
		}

		return "";

	}


}
