/*
 * Collects ODSRequests, sends them together through OdsCompatibility on a worker thread, and
 * blocks the caller until the results are turned into ODSResponses. The add methods fill
 * listRequest. send then calls executeNewOdsRequest to build the calls and the thread, starts the
 * thread while holding the listResponse lock, and waits for the worker's notify. Each result's
 * flag, taken from the request serial, becomes the response serial so callers can match responses
 * to requests. listResponse and errorMsg are shared between the caller and the worker thread.
 */
package com.teldatec.ods.io;

import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsCompatibility;
import com.teldatec.ods.OdsErrorType;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.RequestResult;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ODSRequestManager {
    /**
     * Used in place of timeout whenever timeout is left at 0.
     */
    private static final int DEFAUT_TIMEOUT = 60000;
    /**
     * Rebuilt by every executeNewOdsRequest call and started once by send.
     */
    private Thread requestsThread;
    /**
     * 0 selects DEFAUT_TIMEOUT; any other value, negative ones included, is passed to
     * OdsCompatibility.send unchanged.
     */
    private int timeout = 0;

    private String urlServer;
    private String urlServer2;
    /**
     * Written by the worker thread on a non-application error or a RuntimeException; send throws
     * an ODSException when it is not null after waking.
     */
    private String errorMsg = null;
    private List<ODSRequest> listRequest;
    /**
     * Filled by the worker, and its monitor is also the wait/notify object between send and the
     * worker.
     */
    private List<ODSResponse> listResponse;
    private String odsAppVersion;
    private String odsMobileId;

    private String odsMarqueMobile;
    private String odsModeleMobile;
    private String odsOsNameMobile;
    private String odsOsVersionMobile;

    /**
     * Device fields default to "none" and the app version to "0.0" when the caller does not supply
     * them.
     */
    public ODSRequestManager(String urlServer, String urlServer2) {
        listRequest = new ArrayList<ODSRequest>();
        listResponse = new ArrayList<ODSResponse>();
        odsMobileId = "none";
        odsAppVersion = "0.0";
        this.urlServer = urlServer;
        this.urlServer2 = urlServer2;
        odsMarqueMobile = "none";
        odsModeleMobile = "none";
        odsOsNameMobile = "none";
        odsOsVersionMobile = "none";
    }

    public ODSRequestManager(String odsMobileId, String odsAppVersion, String urlServer, String urlServer2) {
        listRequest = new ArrayList<ODSRequest>();
        listResponse = new ArrayList<ODSResponse>();
        this.odsMobileId = odsMobileId;
        this.odsAppVersion = odsAppVersion;
        this.urlServer = urlServer;
        this.urlServer2 = urlServer2;
        odsMarqueMobile = "none";
        odsModeleMobile = "none";
        odsOsNameMobile = "none";
        odsOsVersionMobile = "none";
    }

    public ODSRequestManager(String odsMobileId, String odsAppVersion, String urlServer, String urlServer2, String odsMarqueMobile, String odsModeleMobile, String odsOsNameMobile, String odsOsVersionMobile) {
        listRequest = new ArrayList<ODSRequest>();
        listResponse = new ArrayList<ODSResponse>();
        this.odsMobileId = odsMobileId;
        this.odsAppVersion = odsAppVersion;
        this.urlServer = urlServer;
        this.urlServer2 = urlServer2;
        this.odsMarqueMobile = odsMarqueMobile;
        this.odsModeleMobile = odsModeleMobile;
        this.odsOsNameMobile = odsOsNameMobile;
        this.odsOsVersionMobile = odsOsVersionMobile;
    }



    /**
     * Joins each request's JSON text with commas inside brackets, giving a JSON array; an empty
     * request list gives [].
     */
    private String buildJSON() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < listRequest.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(listRequest.get(i).toString());

        }
        sb.append("]");
        return sb.toString();
    }


    private void executeNewOdsRequest() {
        // Re-initialises OdsCompatibility with the current server URL, app version and device
        // fields, so setters called before send take effect on that send.
        OdsCompatibility.init(urlServer, odsAppVersion, odsMobileId, odsMarqueMobile, odsModeleMobile, odsOsNameMobile, odsOsVersionMobile);

        // One OdsCall per queued request, in listRequest order.
        OdsCall[] calls = new OdsCall[listRequest.size()];
        int i = 0;
        for (ODSRequest request : listRequest) {
            OdsRequest ODSRequest = new OdsRequest(request.target, request.headers, request.list, request.map, request.listOfMap);
            // The serial is narrowed to int, so a value outside int range wraps; for example
            // 4294967297L becomes 1.
            calls[i++] = new OdsCall(null, ODSRequest, (int)request.serial);
        }


        // The thread is only created here; send starts it.
        requestsThread = new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (listResponse) {
                    try {
                    // A timeout of 0 is replaced by DEFAUT_TIMEOUT at send time, not when
                    // setTimeout is called.
                    RequestResult[] results = OdsCompatibility.send(urlServer, (timeout == 0 ? DEFAUT_TIMEOUT : timeout), calls);
                    for (RequestResult requestResult : results) {
                        // A result with a non-APP error becomes a response carrying only the HTTP
                        // code from getHttpCode as its state and the flag as its serial; an APP
                        // error or no error goes on to parse the response body.
                        if ((requestResult.getError() != null) && (requestResult.getError().getType() != OdsErrorType.ErrorType_APP)){
                            ODSResponse response = new ODSResponse();
                            response.setState(OdsCompatibility.getHttpCode(requestResult.getError()));
                            response.setSerial(requestResult.getFlag());
                            listResponse.add(response);
                            // Each such error overwrites errorMsg, so only the last message is
                            // kept.
                            errorMsg = requestResult.getError().getErrorMessage();
                        }else{
                            // The response text is parsed and cast to a JSON object; a non-object
                            // throws ClassCastException, and a null parse result makes the
                            // ODSResponse constructor throw NullPointerException, both caught
                            // below.
                            JSONObject json = (JSONObject) JSONValue.parse(requestResult.getResponse().toString());
                            ODSResponse response = new ODSResponse(json);
                            // The flag replaces any serial read from the body.
                            response.setSerial(requestResult.getFlag());
                            listResponse.add(response);            
                        }
                    }
                    } catch (RuntimeException e) {
                        errorMsg = String.valueOf(e);
                    } finally {
                    // Runs after success and after a caught failure alike, so the waiting send is
                    // woken in both cases.
                    listResponse.notify();
                    }
                }
            }
        });
    }

    /**
     * Requests are only queued here; nothing goes over the network until send.
     */
    public void add(ODSRequest request) {
        listRequest.add(request);
    }

    /**
     * Each add helper sets an ods-request-format header ("json" for a list or list of maps, "map"
     * for a map) and fills only the matching payload field.
     */
    public void addList(List<String> values, long serial, String target) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ods-request-format", "json");
        ODSRequest request = new ODSRequest(serial, target, headers, values, null, null);
        add(request);
    }

    public void addListOfMap(List<Map<String, String>> values, long serial, String target) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ods-request-format", "json");
        ODSRequest request = new ODSRequest(serial, target, headers, null, null, values);
        add(request);
    }

    public void addMap(Map<String, String> values, long serial, String target) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ods-request-format", "map");
        ODSRequest request = new ODSRequest(serial, target, headers, null, values, null);
        add(request);
    }

    public List<ODSRequest> getListRequest() {
        return listRequest;
    }

    public String getOdsAppVersion() {
        return odsAppVersion;
    }

    public String getOdsMarqueMobile() {
        return odsMarqueMobile;
    }

    public String getOdsMobileId() {
        return odsMobileId;
    }

    public String getOdsModeleMobile() {
        return odsModeleMobile;
    }

    public String getOdsOsNameMobile() {
        return odsOsNameMobile;
    }

    public String getOdsOsVersionMobile() {
        return odsOsVersionMobile;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUrlServer() {
        return urlServer;
    }

    public String getUrlServer2() {
        return urlServer2;
    }


    /**
     * Blocks the calling thread until the worker notifies on listResponse.
     */
    private List<ODSResponse> send(String urlFullPath) throws ODSException {
        executeNewOdsRequest();
        synchronized (listResponse) {
            // started while holding the lock so the worker cannot notify before we wait
            requestsThread.start();
            try {
                listResponse.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // One recorded error makes the whole batch throw, and the responses collected for the
        // other calls are not returned.
        if (errorMsg != null) {
            throw new ODSException("ERREUR " + errorMsg);
        }
        // Returns the shared list itself, so responses from earlier sends on this manager are
        // still in it.
        return listResponse;
    }

    public List<ODSResponse> send() throws ODSException {
        return send(urlServer);
    }

    /**
     * Takes effect at the next send, because executeNewOdsRequest reads listRequest every time.
     */
    public void setListRequest(List<ODSRequest> listRequest) {
        this.listRequest = listRequest;
    }

    public void setOdsAppVersion(String odsAppVersion) {
        this.odsAppVersion = odsAppVersion;
    }

    public void setOdsMarqueMobile(String odsMarqueMobile) {
        this.odsMarqueMobile = odsMarqueMobile;
    }

    public void setOdsMobileId(String odsMobileId) {
        this.odsMobileId = odsMobileId;
    }

    public void setOdsModeleMobile(String odsModeleMobile) {
        this.odsModeleMobile = odsModeleMobile;
    }

    public void setOdsOsNameMobile(String odsOsNameMobile) {
        this.odsOsNameMobile = odsOsNameMobile;
    }

    public void setOdsOsVersionMobile(String odsOsVersionMobile) {
        this.odsOsVersionMobile = odsOsVersionMobile;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUrlServer(String urlServer) {
        this.urlServer = urlServer;
    }

    public void setUrlServer2(String urlServer2) {
        this.urlServer2 = urlServer2;
    }

}
