/*
 * Reads and writes an InfoUser, serialized in the "FILE_INFOS_USER" file, using MainActivity's
 * fragment context. getInstance builds a new instance at every call, and the constructor reloads
 * from the file. Changes made through setInfoUser therefore persist only if save is called before
 * the next getInstance.
 */
package com.teldatec.cdn.activity.singleton;

import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.bean.InfoUser;

public class InfoUserSingleton {

	static InfoUserSingleton instance;
	InfoUser infoUser;

	public static InfoUserSingleton getInstance() {
		return InfoUserSingleton.instance = new InfoUserSingleton();
	}

	private InfoUserSingleton() {
		actualiseDB();
	}

	public void actualiseDB() {
		Object o = new ImportExportData(MainActivity.currentContext.getContext()).importDataSerialisable("FILE_INFOS_USER");
		infoUser = new InfoUser();
		// Starts from an empty InfoUser and replaces it with the stored object when the file holds
		// one.
		if (o != null) infoUser = (InfoUser) o;
	}

	public InfoUser getInfoUser() {
		return infoUser;
	}

	public void save() {
		new ImportExportData(MainActivity.currentContext.getContext()).exportDataSerialisable(infoUser, "FILE_INFOS_USER");
	}

	public void setInfoUser(InfoUser infoUser) {
		this.infoUser = infoUser;
	}
}
