package com.teldatec.cdn.activity.singleton;

import android.content.Context;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.webservice.PingWebService;
import com.teldatec.cdn.activity.webservice.core.OnWebServiceListener;

import java.io.InputStream;

/**
 * Listener for its own ping call; only success is recorded, errors and failures are ignored.
 */
public class PingManager implements OnWebServiceListener{
	// long qui contient la date du dernier ping réussi
	private long lastSuccessfulPing = 0;
	
	// constante qui correspond au temps minimum entre deux appels
	private static final long MIN_DURATION_BETWEEN_PINGS = 60000 ; // ms
	
	// instance unique de PingManager
	private static PingManager instance;

	// PingManager est un singleton, il ne peut y avoir q'une seule instance
	private PingManager() {
		
	}
	
	// si l'instance n'existe pas, création et retour de l'instance
	// sinon retour de l'instance
	public static PingManager getInstance(){
		if(instance == null){
			instance = new PingManager();
		}
		return instance;
	}
	
	// fonction qui appelle le ping
	private void ping(final Context context){
		// Appel la fonction ping du PingWebService dans un Thread pour ne pas bloquer l'iu
		new Thread() {
			@Override
			public void run() {
				try {
					new PingWebService().doPing(getInstance());
				} catch (Exception ex) {
				}
			}
		}.start();
		
		TeldatecLog.d("PingManager", "send ping");
	}

	@Override
	public void callbackWebServiceError(int arg0) {
	}

	@Override
	public void callbackWebServiceFail(int arg0, String arg1, int arg2) {
	}

	// appelée lorsque la fonction ping() est un succes
	// on enregistre l'heure du dernier ping qui a fonctionné
	@Override
	public void callbackWebServiceSuccess(int arg0, String arg1, int arg2,InputStream arg3) {
		// Written from the web service callback, read by isPingAllowed without synchronization.
		lastSuccessfulPing  = System.currentTimeMillis();
		TeldatecLog.d("PingManager", "ping success");
	}
	
	// retour de l'information "connecté" ou non
	public boolean isConnected(){
		return StateAppSingleton.getInstance().getIsConnected();
	}
	
	// retourne "true" si un ping est autorisé
	public boolean isPingAllowed(){
		long currentPingTime = System.currentTimeMillis();
		
		// Zero means never succeeded, so the first ping is always allowed; after a success at t,
		// the next is allowed from t + 60000 ms.
		return lastSuccessfulPing == 0 || (currentPingTime - lastSuccessfulPing) >= MIN_DURATION_BETWEEN_PINGS ;
	}
	
	/**
	 * No ping when offline according to StateAppSingleton; the context argument is not used by
	 * ping.
	 */
	public void pingIfNecessary(final Context context){
		if(isPingAllowed() && isConnected()) {
			ping(context) ;
		}
	}

}
