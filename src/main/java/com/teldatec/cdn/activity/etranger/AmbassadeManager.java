/*
 * Offers static actions on one embassy entry: phone-call prompts, opening its web address,
 * composing a mail, and keeping a serialized list of saved embassy memos under the key
 * "FILE_INFO_VOYAGE_MEMO". save and updateDataBaseMemo each read the whole list through
 * ImportExportData, change it in memory and write the whole list back. Both identify "the same"
 * embassy only through Ambassade.equals. goToUrl and sendMail start activities through
 * MainActivity.currentContext, so that must be set before either runs.
 */
package com.teldatec.cdn.activity.etranger;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.etranger.bean.Ambassade;
import com.teldatec.cdn.activity.etranger.bean.Pays;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AmbassadeManager {

	/**
	 * Does nothing for a null or empty phone list. With exactly one number it shows a yes/no
	 * confirmation for that number, formatted by Utile. With two or more it shows a picker over
	 * the raw list. Both pop-ups get the same string resource for the confirmed call.
	 */
	public static void call(AContent fragment, final Ambassade amb) {
		
		if (amb.getTelephoneList() == null || amb.getTelephoneList().size() == 0) {
			return;
		}
		else if (amb.getTelephoneList().size() == 1) {
			AContent.showPopCall(fragment.getContext(), Utile.getFormattedPhone(amb.getTelephoneList().get(0),true), "Etes-vous sûr de vouloir appeler ce numéro ?",
					Utile.getFormattedPhone(amb.getTelephoneList().get(0),true), fragment.getString(R.string.flurry_pae_ambassades_et_consulats_appel_confirme));
		}
		else {
			fragment.showPopCall("Choisir le numéro à appeler", amb.getTelephoneList(),fragment.getString(R.string.flurry_pae_ambassades_et_consulats_appel_confirme));
		}
	}
	
	/**
	 * Linear search by equals. It returns false for a null list, an empty list or a null target.
	 * For example, a list of three with the match at index 2 returns true after three comparisons.
	 */
	private static boolean getAmbassadeByList(List<Ambassade> listAmbassade,Ambassade amb){
		
		if (listAmbassade == null || listAmbassade.size() == 0 || amb == null)return false;
		
		for (Ambassade ambb : listAmbassade) {
			if(ambb.equals(amb)){
				return true;
			}
		}
		
		return false;
	}
	
	public static void goToUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Any app that handles ACTION_VIEW for this URI may open it, so the string must already be
		// a full URI that such an app accepts.
		MainActivity.currentContext.startActivity(intent);
	}
	
	/**
	 * A new memo goes in at index 0, so the saved list runs newest first. When no file exists yet
	 * the list starts empty. A duplicate, found by equals, only shows a message and leaves the
	 * file untouched.
	 */
	public static void save(Ambassade amb) {
		boolean already = false;
		ImportExportData file = new ImportExportData(MainActivity.currentContext.getContext());
		List<Ambassade> listFinal = new ArrayList<Ambassade>();
		Object objet = file.importDataSerialisable("FILE_INFO_VOYAGE_MEMO");
		if (objet != null){
			// The cast is unchecked, so the stored object is expected to be a List of Ambassade.
			listFinal = (List<Ambassade>) objet;}
		for (Ambassade ambassade : listFinal) {
			if (ambassade.equals(amb)){
				already = true;
			}
		}
		if (already) {
			Toast.makeText(BasePlugin.getPluginContext().getApplication(), "Ce mémo existe déjà. Retrouvez-le dans Mes mémos.", Toast.LENGTH_LONG).show();
		}
		else{
		listFinal.add(0,amb);
		file.exportDataSerialisable((Serializable)listFinal, "FILE_INFO_VOYAGE_MEMO");
		Toast.makeText(BasePlugin.getPluginContext().getApplication(), "Votre mémo a bien été enregistré. Retrouvez-le dans Mes mémos.", Toast.LENGTH_LONG).show();
		}
	}
	
	public static void sendMail(Ambassade amb) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes a String array, so the mail list is copied into one of the same size;
		// the list itself must be non-null here.
		String tab [] = new String[amb.getMailList().size()];
		for (int i = 0; i < amb.getMailList().size(); i++) {
			tab[i] = amb.getMailList().get(i);
		}
		intent.setType("text/html");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, tab);
		MainActivity.currentContext.startActivity(Intent.createChooser(intent, "Ambassade"));
		
		
	}
	
	/**
	 * Refreshes saved memos from freshly loaded country data. Any fresh embassy equal to a saved
	 * one replaces it. Nothing is read or written when paysList is null or empty, and nothing is
	 * written when no memo file exists.
	 */
	public static void updateDataBaseMemo(List<Pays> paysList) {
		CdnLog.d("AmbassadeManager", "!!!!!!!!!! updateDataBaseMemo() !!!!!!!!!");
		if (paysList == null || paysList.size() == 0) {
			return;
		}
		
		ImportExportData file = new ImportExportData(BasePlugin.getPluginContext().getApplication());
		Object obj = file.importDataSerialisable("FILE_INFO_VOYAGE_MEMO");
		if (obj != null){
			List<Ambassade> listAmbassadeMemo = (List<Ambassade>) obj;
			
			List<Ambassade> listAmbassadeMemoTmp = new ArrayList<Ambassade>();
			
			for (Pays pays : paysList) {
				if (pays.getListeAmbassade() != null && pays.getListeAmbassade().size() != 0) {
					for (Ambassade ambassade : pays.getListeAmbassade()) {
						// Equality picks the match, so a fresh entry can carry changed fields and
						// still replace its saved copy. If the same embassy is listed under two
						// countries, it is collected twice and the later one is the one kept.
						if(getAmbassadeByList(listAmbassadeMemo, ambassade)){
							listAmbassadeMemoTmp.add(ambassade);
							TeldatecLog.d("CDN", "updateDataBaseMemo change info ambassade");
						}
					}
				}
			}
			// Each matching entry replaces the saved one in place, so the memo order is kept.
			for (Ambassade ambassadeFraiche : listAmbassadeMemoTmp) {
				for (int i = 0; i < listAmbassadeMemo.size(); i++) {
					if (listAmbassadeMemo.get(i).equals(ambassadeFraiche)) {
						listAmbassadeMemo.set(i, ambassadeFraiche);
					}
				}
			}
			// The whole list is written back even when no entry matched.
			file.exportDataSerialisable((Serializable)listAmbassadeMemo, "FILE_INFO_VOYAGE_MEMO");
		}		
	}

}
