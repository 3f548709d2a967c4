/*
 * Keeps one process-wide Norplus configuration object and persists it as a whole. getInstance
 * loads it lazily, first from the serialized copy stored under "FILE_CONFIGS_NORDPLUS" and
 * otherwise from a default XML asset. setNorplusConfigs writes the object back through save, so
 * the stored copy follows every configs change. The load date is kept only in memory until the
 * next save.
 */
package com.teldatec.cdn.activity.singleton;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.bean.NorplusConfigs;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.parser.NorplusParser;
import com.teldatec.cdn.activity.utils.FileManager;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

public class NorplusSingleton implements Serializable{
	private static NorplusSingleton instance = null;
	private static final long serialVersionUID = 1L;
	
	/**
	 * Written to the "lastUpdateNorplus" file each time the defaults are loaded from the asset.
	 */
	protected final static String DEFAULT_DATE_UPDATE_NORPLUS = "2013-10-30 00:00:00";
	protected final static String DEFAULT_DATE_UPDATE_NORPLUS_FORMATTED = "30/10/2013";
	protected final static int DELAY_UPDATE = 60000;
	
	private Date lastLoadDate;
	private NorplusConfigs norplusConfigs;	
	
	private NorplusSingleton(){
		
	}
	
	public static NorplusSingleton getInstance(){
		if(instance == null)
			instance = load();
		return instance;
	}
	
	/**
	 * Replaces the shared instance with the stored copy when one exists. A null import falls back
	 * to loadDefaultConfigs, which builds and assigns a fresh instance itself.
	 */
	public static NorplusSingleton load(){
		TeldatecLog.i("NORPLUS_CONFIGS", "Load()");
		Object tmp = new ImportExportData(MainActivity.currentContext.getContext()).importDataSerialisable("FILE_CONFIGS_NORDPLUS");
		if(tmp != null){
			instance = (NorplusSingleton)tmp;
		} else {
			return loadDefaultConfigs();
		}
		
		return instance;
	}
	
	public static NorplusSingleton loadDefaultConfigs(){
		TeldatecLog.i("NORPLUS_CONFIGS", "loadDefaultConfigs()");
		// Assigned before parsing, so a getInstance call during the parse returns this object
		// instead of starting another load. Any exception below is only logged, and this instance
		// is still returned.
		instance = new NorplusSingleton();
		InputStream content = null;
		try{
			TeldatecLog.i("NORPLUS_CONFIGS", "open");
			content = BasePlugin.getPluginContext().getApplication().getAssets().open("club_norplus_configs_default.xml");
			TeldatecLog.i("NORPLUS_CONFIGS", "opened");
			if (content != null){
				TeldatecLog.i("NORPLUS_CONFIGS", "content != null");
				NorplusParser parser = null;
				parser = new NorplusParser();
				parser.parse(content);

				FileManager.writeFile(BasePlugin.getPluginContext().getApplication(), "lastUpdateNorplus", NorplusSingleton.DEFAULT_DATE_UPDATE_NORPLUS);
			}
		} catch(Exception ex){
			TeldatecLog.w(ex);
		}
		
		return instance;
	}
	
	public Date getLastLoadDate() {
		return lastLoadDate;
	}

	public NorplusConfigs getNorplusConfigs() {
		return norplusConfigs;
	}

	public void setLastLoadDate(Date lastLoadDate) {
		this.lastLoadDate = lastLoadDate;
	}

	public void setNorplusConfigs(NorplusConfigs norplusConfigs) {
		this.norplusConfigs = norplusConfigs;
		save();
	}

	/**
	 * Serializes getInstance(), not the receiver, under the same key that load reads, so calling
	 * it before any load first triggers one.
	 */
	public static void save(){
		TeldatecLog.i("NORPLUS_CONFIGS", "SAVE !!!");
		new ImportExportData(MainActivity.currentContext.getContext()).exportDataSerialisable(getInstance(),"FILE_CONFIGS_NORDPLUS");
		TeldatecLog.i("NORPLUS_CONFIGS", "SAVED !!!");
	}
}
