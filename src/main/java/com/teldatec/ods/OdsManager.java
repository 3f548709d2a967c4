package com.teldatec.ods;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This singleton permits to send connected requests to an ODS service
 */
public class OdsManager {
	private String odsServerUrl;
	
	private int MAX_FOLLOW_REDIR_COUNT = 6;
	
	private abstract class OdsAsyncTask extends AsyncTask<OdsCall, Void, ArrayList<RequestResult>> {
		int timeout;
		public OdsAsyncTask(int timeout) {
			this.timeout = timeout;
		}
	}
	
	private static OdsManager instance = null;
    
	/**
	 * Returns the unique instance of OdsManager (singleton)
	 * @return the unique instance of OdsManager
	 */
	public static OdsManager getInstance() {
        // Lazy creation is not synchronized. Concurrent first calls from several threads may
        // create separate instances.
        if(instance == null) {
        	instance = new OdsManager();
        }
        return instance;
    }
	
	private int CONNECT_TIME_OUT = 30 * 1000;
	private int READ_TIME_OUT = 30 * 1000;
	
	private boolean followCrossProtocol = true;
	
	private boolean initialized = false;
	
	private Context appContext = null;
	
	private String currentMode = null;
	
	private OdsManager() {
	}
	
	private void setParamsFromConfig() {
		try {
			odsServerUrl = OdsConfig.getInstance().getTeldatecOdsUrl();
			
		} catch (OdsConfigNotInitialized e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This function permits to switch between prod and preprod or any other configured mode
	 * @param mode the mode to switch on
	 * @return true if the mode has been switched, false if it is not possible (when the original mode is prod)
	 */
	public boolean switchConfigMode(String mode) {
		// When the configured mode is "prod", switching is refused, so production builds cannot be
		// pointed at another mode. If init has not run, appContext is still null here.
		if("prod".equals(getOriginalMode(appContext)))
			return false;
		
		OdsConfig.getInstance().loadProperties(appContext, mode);
		setParamsFromConfig();
		
		this.currentMode = mode;
		
		return true;
	}
	
	/**
	 * This function permits to get the current mode (prod or preprod)
	 * @param context a context
	 * @return the current configuration mode
	 */
	public String getCurrentMode(Context context) {
		if(currentMode == null)
			return getOriginalMode(context);
		else
			return currentMode;
	};
	
	
	/**
	 * This function permits to get the mode (prod or preprod) provided by the configuration
	 * @param context a context
	 * @return the mode read from the configuration
	 */
	public String getOriginalMode(Context context) {
		return OdsConfig.getInstance().getMode(context);
	};
	
	/**
	 * Return the default timeout (in milliseconds)
	 * @return the timeout value (in milliseconds)
	 */
	public int getDefaultTimeout() {
		return CONNECT_TIME_OUT;
	}
	
	/**
	 * Set the default timeout (in milliseconds)
	 * @param timeout the timeout value (in milliseconds)
	 */
	public void setDefaultTimeout(int timeout) {
		this.CONNECT_TIME_OUT = timeout;
	}
	
	/**
	 * Return a unique id for this device
	 * @param context a context
	 * @return the unique id of this device
	 */
	public String getId(Context context) {
		return Id.getId(context);
	}
	
	String versionValue = "";
	String androidId = "";
	String odsMarqueMobile = "";
	String odsModeleMobile = "";
	String odsOsNameMobile = "";
	String odsOsVersionMobile = "";

	/**
	 * This function permits to get a copy of current configuration properties
	 * @param context the application context
	 * @return a copy of properties (modifications will not be percolated in the manager)
	 */
	public Properties getPropertiesFromConfig(Context context) {
		if(!initialized) {
			init(context);
		}
		// Returns a clone so that callers' changes do not alter the configuration used by the
		// manager.
		return (Properties) OdsConfig.getProp(context).clone();
	}
	
	private long MIN_SERIAL_DISTRIBUTED = 140124;
	private int NB_SERIAL_DISTRIBUTED = 2000;
	private long currentSerial = 0;
	
	/**
	 * Serials cycle through MIN_SERIAL_DISTRIBUTED to MIN_SERIAL_DISTRIBUTED +
	 * NB_SERIAL_DISTRIBUTED - 1, i.e. 140124 to 142123, then wrap. Two in-flight calls are only
	 * told apart while fewer than 2000 serials have been handed out between them. The method is
	 * synchronized so concurrent sends never get the same value.
	 */
	synchronized void giveSerial(OdsRequest request) {
		request.setSerial(MIN_SERIAL_DISTRIBUTED+currentSerial);
		currentSerial = (currentSerial + 1) % NB_SERIAL_DISTRIBUTED;
	}
	
	/**
	 * Initialize the manager with the ODS config
	 * @param context the application context
	 */
	public void init(Context context) {
		// Device and app header values are captured only once. A failed getPackageInfo leaves
		// versionValue as the empty string. A null context returns without marking the manager
		// initialized, so a later call will retry.
		if(!initialized) 
		{
			if(context == null) 
				return;
			appContext = context.getApplicationContext();
			// A mode set through switchConfigMode before init is honoured here instead of the
			// default configuration.
			if(currentMode == null || currentMode.length() == 0)
				OdsConfig.getInstance().init(appContext);
			else
				OdsConfig.getInstance().loadProperties(appContext, currentMode);
			
			setParamsFromConfig();
			
			if(context != null) {
			    PackageManager manager = context.getPackageManager();
			    PackageInfo info;
				try {
					info = manager.getPackageInfo(context.getPackageName(), 128);
					versionValue = new StringBuilder().append(info.versionName).toString();
				} catch (PackageManager.NameNotFoundException e) {
				}
				androidId = Id.getId(context);
			}
			odsMarqueMobile = Build.MANUFACTURER;
			odsModeleMobile = Build.MODEL;
			odsOsNameMobile = new StringBuilder().append(Build.VERSION.SDK_INT).toString();
			odsOsVersionMobile = Build.VERSION.RELEASE;
			
			initialized = true;
		}
	}
	
	/**
	 * This function called to send connected requests to the configured server url. 
	 * Unless this connected request has been sent and we have the HttpResponse, both successCallBack and errorCallBack will not be fired.
	 * This asynchronous request uses the default timeout (use the setDefaultTimeout function to set the global value) 
	 * @param context the application context
	 * @param call the odsCall consisting of an ODS request, an odsListener and a flag
	 * @return the AsyncTask producing this request
	 */
	public AsyncTask<OdsCall, Void, ArrayList<RequestResult>> send(Context context, OdsCall... call) {
		return send(context, CONNECT_TIME_OUT, call);
	}
	
	/**
	 * This function called to send connected requests to the configured server url. 
	 * Unless this connected request has been sent and we have the HttpResponse, both successCallBack and errorCallBack will not be fired.
	 * This asynchronous request uses the given connect timeout 
	 * @param context the application context
	 * @param timeout the timeout in milliseconds. 
	 * @param calls the odsCalls consisting of an ODS request, an odsListener and a flag
	 * @return the AsyncTask producing this request
	 */
	public AsyncTask<OdsCall, Void, ArrayList<RequestResult>> send(Context context, int timeout, OdsCall... calls) {
		// init only does work on its first successful call, so later calls here are cheap. Serials
		// are assigned on the calling thread before the background task starts.
		init(context);

		for(OdsCall call : calls) {
			giveSerial(call.getRequest());
		}
		
		// The timeout passed here only bounds the connection attempt. The read timeout is always
		// READ_TIME_OUT.
		AsyncTask<OdsCall, Void, ArrayList<RequestResult>> task = new OdsAsyncTask(timeout) {
		
			@Override
			protected ArrayList<RequestResult> doInBackground(OdsCall... calls) {
				return sendRequest(this, odsServerUrl, timeout, calls);
			}
			
			@Override
	        protected void onPostExecute(ArrayList<RequestResult> results) {
				// Listener exceptions are caught per result so one failing listener does not stop
				// the others from being called. Results from a cancelled task are dropped.
				if(results == null || isCancelled()) return;
				for(int q=0;q<results.size(); q++) {
					if(results.get(q).getListener() != null) {
						if(results.get(q).getError() != null) {
							try {
								results.get(q).getListener().onRequestError(results.get(q).getError(), results.get(q).getResponse(), results.get(q).getFlag());
							}
							catch(Exception e) { 
								OdsLog.w("Exception occured trying to call listener error", e); 
							}
						} else {
							try {
								results.get(q).getListener().onRequestSuccess(results.get(q).getResponse(), results.get(q).getFlag());
							}
							catch(Exception e) { 
								OdsLog.w("Exception occured trying to call listener success", e); 
							}
						}
					}
				}
		        super.onPostExecute(results);
			}

		};
		task.execute(calls);
		return task;
		
	}
	
	/**
	 * Entry point taking the URL as a string. A null or malformed URL yields an UNKNOWN error for
	 * every call instead of an exception.
	 */
	ArrayList<RequestResult> sendRequest(AsyncTask<?, ?, ?> task, String url, int timeout, OdsCall... calls) {
		if(url == null) {
			ArrayList<RequestResult> results = new ArrayList<RequestResult>();
			for(int i=0; i<calls.length; i++) {
				results.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_UNKNOWN, "No request url"), calls[i].getListener(), calls[i].getFlag()));
			}
	        return results;
		}
		
		URL u;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ArrayList<RequestResult> results = new ArrayList<RequestResult>();
			for(int i=0; i<calls.length; i++) {
				results.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_UNKNOWN, e.getMessage()), calls[i].getListener(), calls[i].getFlag()));
			}
	        return results;
		}
				
		return sendRequest(task, u, timeout, 0, calls);
	}

	/**
	 * Sends all calls as one JSON array in a single POST and maps the server's replies back to the
	 * calls. It recurses once per followed redirect, with redirectCount rising from 0 and capped
	 * by MAX_FOLLOW_REDIR_COUNT. It returns null when there are no calls or the task is cancelled,
	 * and otherwise one result per call on failure.
	 */
	private ArrayList<RequestResult> sendRequest(AsyncTask<?, ?, ?> task, URL url, int timeout, int redirectCount, OdsCall... calls) {
		if(url == null) {
			ArrayList<RequestResult> results = new ArrayList<RequestResult>();
			for(int i=0; i<calls.length; i++) {
				results.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_UNKNOWN, "No request url"), calls[i].getListener(), calls[i].getFlag()));
			}
	        return results;
		}
		
		if(calls == null || calls.length == 0)
			return null;
		
		int test = 0;
		// Without an application context, which means init was never given one, connectivity is
		// assumed and the request is attempted.
		if(appContext != null) {
			ConnectivityManager cm = 
		        (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo ni = cm.getActiveNetworkInfo();
			if(ni!=null && ni.isConnectedOrConnecting())
				test = 1;
		}
		else
			test = 1;
		
		if (test == 0) {
			OdsLog.w("No connectivity");

			ArrayList<RequestResult> results = new ArrayList<RequestResult>();
			for(int i=0; i<calls.length; i++) {
				results.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_CONNECTIVITY, "No connectivity"), calls[i].getListener(), calls[i].getFlag()));
			}
            return results;
		}
		
		try {
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			// redirects are followed manually when cross protocol following is enabled
			if(!followCrossProtocol)
				urlConnection.setInstanceFollowRedirects(true);
			else
				urlConnection.setInstanceFollowRedirects(false);
				
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(READ_TIME_OUT);
			
			urlConnection.addRequestProperty("ods-app-version", versionValue);
			urlConnection.addRequestProperty("ods-mobile-id", androidId);
			urlConnection.addRequestProperty("ods-marque-mobile", odsMarqueMobile);
			urlConnection.addRequestProperty("ods-modele-mobile", odsModeleMobile);
			urlConnection.addRequestProperty("ods-os-name-mobile", odsOsNameMobile);
			urlConnection.addRequestProperty("ods-os-version-mobile", odsOsVersionMobile);

			urlConnection.setDoOutput(true);
			OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
			
			JSONArray array = new JSONArray();
	        for(int q=0; q<calls.length;q++) {
	        	// A cancelled task returns null before anything is written, and onPostExecute then
	        	// fires no listener.
	        	if(task != null && task.isCancelled())
	    			return null;
	        	array.put(calls[q].getRequest().toJSONObject());
	        	
			}
	        String temp = array.toString();
			out.write(temp.getBytes());
			
			out.flush();
			out.close();
			
			int status = 0;
			try {
			    // now goes and sends the request
	    		status = urlConnection.getResponseCode();
	    		
	    		if(status == HttpURLConnection.HTTP_OK) {
	    			OdsLog.d("request "+url.toString()+" was sent with success with content :\n" + temp);
	    			InputStream in = urlConnection.getInputStream();

	    			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    			StringBuilder builder = new StringBuilder();
	    			String line = null;
	    			while ((line = reader.readLine()) != null) {
	                    builder.append(line);
	                }
	    			OdsLog.d(builder.toString());
	    			
	    			ArrayList<RequestResult> results = new ArrayList<RequestResult>();
	    			try {
	    				JSONArray messages = new JSONArray(builder.toString());
	    				for(int q=0; q<messages.length();q++) {
	    		        	if(task != null && task.isCancelled())
	    		    			return null;
	    		        	
	    		        	OdsResponse rep = new OdsResponse(messages.getJSONObject(q));
	    		        	
	    		        	OdsListener listener = null;
	    		        	int flag = -1;
	    		        	// With a single call, no serial match is done: the first response is
	    		        	// attributed to that call, whatever its serial.
	    		        	if(calls.length == 1) {
	    		        		listener = calls[0].getListener();
	    		        		flag = calls[0].getFlag();
	    		        	} else {
		    					for(int i=0; i<calls.length; i++) {
		    						// With several calls, a response is matched to its call by
		    						// serial. If no serial matches, the result keeps a null
		    						// listener and flag -1, and onPostExecute skips it.
		    						if(calls[i].getRequest().getSerial() == rep.getSerial()) {
		    							listener = calls[i].getListener();
		    							flag = calls[i].getFlag();
		    							break;
		    						}
		    					}
	    		        	}
	    					OdsError error = null;
	    					// A 200 HTTP status can still carry per-request failures: any response
	    					// state other than 200 becomes an APP error, and its OdsResponse is
	    					// still passed along.
	    					if(rep.getState() != 200) {
	    						error = new OdsError(OdsErrorType.ErrorType_APP, rep.getState());
	    					} 
	    					results.add(new RequestResult(rep, error, listener, flag));
	    					// a single call only takes the first response
	    					if(calls.length == 1)
	    						break;
	    		        }
					} catch (JSONException e) {
						e.printStackTrace();
						results.clear();
						for(int i=0; i<calls.length; i++) {
							results.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_UNKNOWN, e.getMessage()), calls[i].getListener(), calls[i].getFlag()));
						}
					}
					return results;
	    		}
				else if(followCrossProtocol && (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM 
						|| urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)) {
					// redirectCount starts at 0, so at most 6 redirects are followed before giving
					// up with a NETWORK error.
					if(redirectCount < MAX_FOLLOW_REDIR_COUNT) {
				        //get redirect url from "location" header field
						String newUrl = urlConnection.getHeaderField("Location");
						URL url2 = null;
				        // open the new connection again
						try {
							url2 = new URL(newUrl);
						} catch (MalformedURLException e) {
							try {
								// A Location value that is not an absolute URL is resolved against
								// the current protocol, host and port. The value is used as the
								// file part as is, so it is expected to start with a path.
								url2 = new URL(url.getProtocol(), url.getHost(), url.getPort(), newUrl);
							} catch (MalformedURLException e2) {
								e.printStackTrace();
								e2.printStackTrace();
								OdsLog.d("couldn't form the url to follow");
							}
						}
						// never follow a redirection from https down to a non https protocol
						if(url2 != null && "https".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url2.getProtocol())) {
							OdsLog.d("request "+url.toString()+" was redirected to a non https url, not followed");
							
							ArrayList<RequestResult> results = new ArrayList<RequestResult>();
							for(int i=0; i<calls.length; i++) {
								results.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_NETWORK, "http code " + urlConnection.getResponseCode(), urlConnection.getResponseCode()), calls[i].getListener(), calls[i].getFlag()));
							}
					        return results;
						}
				        urlConnection.disconnect();
						return sendRequest(task, url2, timeout, redirectCount+1, calls);
					} else {
						OdsLog.d("request "+url.toString()+" exceeded the max redirection count ("+MAX_FOLLOW_REDIR_COUNT+")");
						
						ArrayList<RequestResult> results = new ArrayList<RequestResult>();
						for(int i=0; i<calls.length; i++) {
							results.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_NETWORK, "too many redirections (>"+MAX_FOLLOW_REDIR_COUNT+")", urlConnection.getResponseCode()), calls[i].getListener(), calls[i].getFlag()));
						}
				        return results;
					}
					
				} else {
					OdsLog.d("request "+url.toString()+" returned with code " + urlConnection.getResponseCode());
					
					ArrayList<RequestResult> results = new ArrayList<RequestResult>();
					for(int i=0; i<calls.length; i++) {
						results.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_NETWORK, "http code " + urlConnection.getResponseCode(), urlConnection.getResponseCode()), calls[i].getListener(), calls[i].getFlag()));
					}
			        return results;
				}
			} finally {
				// Runs on every exit of the inner block, including after a redirect that already
				// disconnected this connection.
				urlConnection.disconnect();
			}

		} catch (SocketTimeoutException e) {
			OdsLog.w("", e);
			ArrayList<RequestResult> results = new ArrayList<RequestResult>();
			for(int i=0; i<calls.length; i++) {
				results.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_CONNECTIVITY, "No connectivity"), calls[i].getListener(), calls[i].getFlag()));
			}
            return results;
		} catch (UnknownHostException e) {
			OdsLog.w("", e);
			ArrayList<RequestResult> results = new ArrayList<RequestResult>();
			for(int i=0; i<calls.length; i++) {
				results.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_NETWORK, e.getMessage()), calls[i].getListener(), calls[i].getFlag()));
			}
            return results;
		} catch (IOException e) {
			OdsLog.w("", e);
		} catch(Exception e) {
			OdsLog.w("", e);
		}
		// Reached after any other I/O or unexpected exception. Every call gets an UNKNOWN error
		// with an empty message.
		ArrayList<RequestResult> results = new ArrayList<RequestResult>();
		for(int i=0; i<calls.length; i++) {
			results.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_UNKNOWN, ""), calls[i].getListener(), calls[i].getFlag()));
		}
        return results;
	}
	
	@Deprecated
	void init(String odsServerUrl, String versionValue, String androidId, String odsMarqueMobile, String odsModeleMobile, String odsOsNameMobile, String odsOsVersionMobile) {
		this.odsServerUrl = odsServerUrl;
		this.versionValue = versionValue;
		this.androidId = androidId;
		this.odsMarqueMobile = odsMarqueMobile;
		this.odsModeleMobile = odsModeleMobile;
		this.odsOsNameMobile = odsOsNameMobile;
		this.odsOsVersionMobile = odsOsVersionMobile;
	}
}
