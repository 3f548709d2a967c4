/*
 * Makes one HTTP call described by the command parameters and returns an RxJava Observable that
 * emits one ActionResult whose "result" string holds the response, or completes empty for an
 * unknown response type. checkParameters must run first: it fills the method, responseType,
 * encoding, timeout and url fields. runAsPromise then builds a Retrofit adapter over OkHttp,
 * stores the service proxy in apiService and picks the HTML, JSON, XML or CSV pipeline. Each
 * pipeline runs the request on the io scheduler and delivers on the Android main thread. Headers
 * from the "headers" parameter are added to every request by an interceptor.
 */
package com.ixrito.pluginwebservicesremote.command;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.pluginwebservicesremote.PluginServices;
import com.ixrito.pluginwebservicesremote.helpers.Csv2Json;
import com.ixrito.pluginwebservicesremote.helpers.Xml2Json;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Command based on {@link BaseCommand}, runs protocol Http request.
 * <p>
 * __parameters:__
 * </p>
 * <ul>
 * 	<li><b>method</b>:method to use to call server (post, get)</li>
 * 	<li><b>params</b>: parameters of the post query</li>
 * 	<li><b>url</b>: target url</li>
 * 	<li><b>responseType</b>: response type desired from the target url (json, xml, csv, html)</li>
 * 	<li><b>encoding</b>: response encoding if type is csv</li>
 * </ul>
 */

public class WsCallCommand extends BaseCommand {

	/**
	 * Default connect timeout, in seconds, used when the "connectTimeout" parameter is absent;
	 * getOkHttpClient applies it with TimeUnit.SECONDS.
	 */
	public static final int CONNECT_TIMEOUT = 5;
	/**
	 * Default read timeout, in seconds, used when "readTimeout" is absent.
	 */
	public static final int READ_TIMEOUT = 10;
	private static final String TAG = "WsCallCommand";
	protected static final String GET = "get";
	protected static final String HEADERS = "headers";
	protected static final String PWR_ENCODING_UTF8 = "UTF-8";
	protected static final String PWR_RESPONSE_TYPE_CSV = "csv";
	protected static final String PWR_RESPONSE_TYPE_HTML = "html";
	protected static final String PWR_RESPONSE_TYPE_JSON = "json";
	protected static final String PWR_RESPONSE_TYPE_XML = "xml";
	/**
	 * Raw method text. checkParameters accepts only "get" or "post" in any case, and runAsPromise
	 * turns anything other than "get" into POST.
	 */
	protected String method;
	protected String responseType;
	/**
	 * Charset name used only to decode CSV bodies; the HTML and XML pipelines decode with the
	 * platform default charset.
	 */
	protected String encoding;
	protected URL url;
	protected int connectTimeout;
	protected int readTimeout;
	/**
	 * Header name to value map read from the "headers" parameter in runAsPromise; when it is null,
	 * the interceptor adds nothing.
	 */
	private HashMap<String, String> requestHeaders;

	/**
	 * Http methods to handle
	 */
 	private enum Method {
		GET,
		POST,
	}

 	/**
 	 * Retrofit proxy created in runAsPromise(Method); every request helper dereferences it, so
 	 * they only work after that call.
 	 */
 	private PluginServices apiService;

	public WsCallCommand() {
	}


	/**
	 * Decodes the body bytes with encoding, converts them with Csv2Json and serializes the result
	 * with Gson. Any failure, such as a bad charset name, a body that is not a TypedByteArray or a
	 * conversion error, is logged and yields "".
	 */
	private String convertCsvToJson(Response pResponse) {
		Gson gson = new Gson();
		try {
			return gson.toJson(Csv2Json.convertNodesFromCSV(new String(((TypedByteArray) pResponse.getBody()).getBytes(), encoding)));
		} catch (Exception e) {
			CdnLog.e("CSV to Json conversion", "error : " + e.getMessage());
		}
		return "";
	}

	/**
	 * Same pattern for XML: a conversion failure is logged and returns "", so the pipeline still
	 * emits a succeeded result with an empty string.
	 */
	private String convertXmlToJson(String pData) {
		Gson gson = new Gson();

		try {
			return gson.toJson(Xml2Json.convertNodesFromXml(pData));

		} catch (Exception e) {
			CdnLog.e("Xml to Json conversion", "error : " + e.getMessage());

		}
		return "";
	}

	/**
	 * Requests the relative path plus query. The "options" map is passed as a second argument only
	 * when present. It emits one element and completes, or reports the exception through onError.
	 */
	private void executeGetRequestForJsonResponse(final Subscriber<? super JsonElement> pSubscriber) {
		try {
			final String finalUrl = getFinalUrl();
			JsonElement json;

			if (null == this.parameters.getSerializable("options")) {
				json = apiService.wsGetJson(finalUrl);
			} else {
				json = apiService.wsGetJson(finalUrl, (HashMap) this.parameters.getSerializable("options"));
			}

			pSubscriber.onNext(json);
			pSubscriber.onCompleted();
		} catch (Exception e) {
			pSubscriber.onError(e);
		}
	}

	/**
	 * Sends a raw JSON body only when requestType is "json" and jsonParams is non-empty; in every
	 * other case it posts the "params" map as form data. Example: requestType "json" and
	 * jsonParams {"a":1} are sent as UTF-8 bytes typed application/json.
	 */
	private void executePostRequestForJsonResponse(final Subscriber<? super JsonElement> pSubscriber) {
		try {
			String requestType = this.parameters.getString("requestType", null);
			String jsonParams = this.parameters.getString("jsonParams");
			JsonElement json;

			if (TextUtils.isEmpty(requestType) || TextUtils.isEmpty(jsonParams)
					|| !requestType.equals(PWR_RESPONSE_TYPE_JSON)) {
				HashMap<String, String> params = (HashMap) this.parameters.getSerializable("params");
				// substring(1) drops the leading slash because the adapter endpoint already holds
				// scheme and authority; only the path is used here, not the query.
				json = apiService.wsPost(params, url.getPath().substring(1));
			} else {
				TypedByteArray byteResponse = new TypedByteArray("application/json", jsonParams.getBytes(PWR_ENCODING_UTF8));
				json = apiService.wsPostJson(byteResponse, url.getPath().substring(1));
			}

			pSubscriber.onNext(json);
			pSubscriber.onCompleted();
		} catch (Exception e) {
			pSubscriber.onError(e);
		}
	}

	/**
	 * Blocking GET that returns the raw Response for the XML and CSV pipelines, with the same
	 * "options" rule as the JSON GET.
	 */
	private Response get() {
		final String finalUrl = getFinalUrl();

		if (null == this.parameters.getSerializable("options")) {
			return apiService.wsGet(finalUrl);
		} else {
			return apiService.wsGet(finalUrl, (HashMap) this.parameters.getSerializable("options"));
		}
	}

	private String getFinalUrl() {
		String finalUrl = this.url.getPath().substring(1);
		if (!TextUtils.isEmpty(this.url.getQuery())) {
			finalUrl = finalUrl + "?" + this.url.getQuery();
		}
		return finalUrl;
	}

	/**
	 * Wraps the text in a succeeded ActionResult under the "result" key; Observable.just emits it
	 * once and completes.
	 */
	private Observable<ActionResult> getInflatedResult(final String pData) {
		ActionResult response = new ActionResult(ActionResult.ActionResultState.SUCCEED);

		response.getData().putString("result", pData);
		CdnLog.d(TAG, "=======> data: " + pData);
		return Observable.just(response);
	}

	/**
	 * The CSV pipeline supports only GET; POST reaches the default branch and errors with
	 * CommandException.
	 */
	private Observable<ActionResult> getObservableFromCSV(final Method method) {
		// let's retrieve server content
		return Observable
				.create(new Observable.OnSubscribe<Response>() {
					@Override
					public void call(final Subscriber<? super Response> pSubscriber) {
						try {
							switch (method) {
								case GET:
									pSubscriber.onNext(get());
									pSubscriber.onCompleted();
									break;
								default:
									pSubscriber.onError(new CommandException("Unknown method"));
									break;
							}
						} catch (Exception e) {
							pSubscriber.onError(e);
						}
					}
				})

				// we first convert response to JSON then to ActionResult via getInflatedResult
				.flatMap(new Func1<Response, Observable<ActionResult>>() {
					@Override
					public Observable<ActionResult> call(Response pResponse) {
						// Conversion errors do not reach onError; they become a succeeded result
						// holding "".
						String data = convertCsvToJson(pResponse);
						return getInflatedResult(data);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * finalUrl is computed when the Observable is built, not when it is subscribed. This GET never
	 * passes the "options" map, unlike get().
	 */
	private Observable<ActionResult> getObservableFromHTML(final Method method) {
		// let's retrieve server content
		final String finalUrl = getFinalUrl();

		return Observable
				.create(new Observable.OnSubscribe<Response>() {
					@Override
					public void call(final Subscriber<? super Response> pSubscriber) {
						try {
							switch (method) {
								case GET:
									pSubscriber.onNext(apiService.wsGet(finalUrl));
									pSubscriber.onCompleted();
									break;
								default:
									pSubscriber.onError(new CommandException("Unknown method"));
									break;
							}
						} catch (Exception e) {
							pSubscriber.onError(e);
						}
					}
				})

				// we wrap the raw response into an ActionResult
				.flatMap(new Func1<Response, Observable<ActionResult>>() {
					@Override
					public Observable<ActionResult> call(Response pResponse) {
						// Decoded with the platform default charset; the encoding field is not
						// used here.
						String data = new String(((TypedByteArray) pResponse.getBody()).getBytes());
						CdnLog.e("Content", "Content HTML : " + data);
						return getInflatedResult(data);
					}
				})
				.doOnError(new Action1<Throwable>() {
					@Override
					public void call(Throwable error) {
						CdnLog.d(TAG, "An error orrcured. Couldn't retrieve ws response.");
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * The only pipeline whose request helpers handle both GET and POST; the helpers report their
	 * own errors, and the outer catch covers anything thrown before them.
	 */
	private Observable<ActionResult> getObservableFromJSON(final Method method) {
		// let's retrieve server content
		return Observable
				.create(new Observable.OnSubscribe<JsonElement>() {
					@Override
					public void call(final Subscriber<? super JsonElement> pSubscriber) {
						try {
							switch (method) {
								case GET:
									executeGetRequestForJsonResponse(pSubscriber);
									break;
								case POST:
									executePostRequestForJsonResponse(pSubscriber);
									break;
								default:
									pSubscriber.onError(new CommandException("Unknown method"));
									break;
							}
						} catch (Exception e) {
							CdnLog.d(TAG, ">> An error occured during request: " + e.getMessage());
							pSubscriber.onError(e);
						}
					}
				})

				// we wrap the JSON response into an ActionResult
				.flatMap(new Func1<JsonElement, Observable<ActionResult>>() {
					@Override
					public Observable<ActionResult> call(JsonElement pJson) {
						// JsonElement.toString gives the JSON text that is stored as the result
						// string.
						return getInflatedResult(pJson.toString());
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * GET goes through get(). POST sends the "params" map through wsPostXML to the relative path.
	 */
	private Observable<ActionResult> getObservableFromXML(final Method method) {
		return Observable
				// we perform the actual execution of ws method GET or POST
				.create(new Observable.OnSubscribe<Response>() {
					@Override
					public void call(final Subscriber<? super Response> pSubscriber) {
						try {
							switch (method) {
								case GET:
									pSubscriber.onNext(get());
									pSubscriber.onCompleted();
									break;
								case POST:
									pSubscriber.onNext(apiService.wsPostXML(
											(HashMap) parameters.getSerializable("params"),
											url.getPath().substring(1)));
									pSubscriber.onCompleted();
									break;
								default:
									pSubscriber.onError(new CommandException("Unknown method"));
									break;
							}
						} catch (Exception e) {
							pSubscriber.onError(e);
						}
					}
				})

				// we first convert response to JSON then to ActionResult via getInflatedResult
				.flatMap(new Func1<Response, Observable<ActionResult>>() {
					@Override
					public Observable<ActionResult> call(Response pResponse) {
						String data = new String(((TypedByteArray) pResponse.getBody()).getBytes());
						// Example: "<a>\n-<b/>" becomes "<a>\n<b/>". Only dashes right after a
						// newline are removed, so a dash at the very start of the body stays.
						data = data.replaceAll("\n-", "\n"); // remove the dash at the start of lines
						// When "doWantRawData" is true, the cleaned XML text is returned as is,
						// skipping JSON conversion.
						if (parameters.getBoolean("doWantRawData")) {
							return getInflatedResult(data);
						} else {
							data = convertXmlToJson(data);
							return getInflatedResult(data);
						}
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * A new client is built per run with the second-based timeouts that checkParameters stored.
	 */
	private OkHttpClient getOkHttpClient() {
		final OkHttpClient httpClient = new OkHttpClient();
		httpClient.setReadTimeout(readTimeout, TimeUnit.SECONDS);
		httpClient.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
		return httpClient;
	}

	/**
	 * Runs for each request the adapter builds; entries are added in the map's iteration order.
	 */
	private void headersInterceptor(RequestInterceptor.RequestFacade pRequestFacade) {
		if (null != requestHeaders) {
			for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
				pRequestFacade.addHeader(entry.getKey(), entry.getValue());
				CdnLog.d(TAG, " {{{{ Adding request header " + entry.getKey() + " }}}}");
			}
		}
	}

	/**
	 * Stores every field before validating, so fields are set even when false is returned. It
	 * returns true only when url parses and method is "get" or "post" in any case; for example
	 * "PUT" yields false. A null url is caught and yields false.
	 */
	@Override
	public boolean checkParameters() {
		boolean isParametersValid = false;
		this.method = this.parameters.getString("method", "");
		this.responseType = this.parameters.getString("responseType", PWR_RESPONSE_TYPE_JSON);
		this.encoding = this.parameters.getString("encoding", PWR_ENCODING_UTF8);
		this.connectTimeout = this.parameters.getInt("connectTimeout", CONNECT_TIMEOUT);
		this.readTimeout = this.parameters.getInt("readTimeout", READ_TIMEOUT);

		try {
			this.url = new URL((String) this.parameters.get("url"));
			CdnLog.d(TAG,this.url.toString());
		} catch (final MalformedURLException | NullPointerException e) {
			CdnLog.e(TAG, e.getMessage(), e);

			return isParametersValid;
		}

		// we are checking method
		if (!TextUtils.isEmpty(method) && (GET.equalsIgnoreCase(method) || "post".equalsIgnoreCase(method))) {
			isParametersValid = true;
		}

		return isParametersValid;
	}

	public String getResponseType() {
		return responseType;
	}

	@Override
	public Observable<ActionResult> runAsPromise() {
		// Because only "get" maps to GET, an unexpected method string is sent as POST if
		// runAsPromise is reached.
		Method method = GET.equalsIgnoreCase(this.method) ? Method.GET : Method.POST;
		// Headers are read at run time, not in checkParameters, so each run uses the current
		// parameter value.
		this.requestHeaders = (HashMap) this.parameters.getSerializable(HEADERS);

		return this.runAsPromise(method);
	}

	private Observable<ActionResult> runAsPromise(final Method method) {
		final String endpoint = String.format("%s://%s", url.getProtocol(), url.getAuthority());
		final RestAdapter.LogLevel logLevelUsed = RestAdapter.LogLevel.NONE;
		final OkHttpClient httpClient = getOkHttpClient();
		// Uses the process-wide default CookieHandler, so cookies are shared with any other code
		// that uses that default.
		httpClient.setCookieHandler(CookieManager.getDefault());

		final Client okClient = new OkClient(httpClient);
		final RequestInterceptor requestInterceptor = new RequestInterceptor() {

            @Override
            public void intercept(RequestFacade pRequestFacade) {
                headersInterceptor(pRequestFacade);
            }
        };

		final RestAdapter restAdapter = new RestAdapter.Builder().setClient(okClient).setEndpoint(endpoint).setLogLevel(logLevelUsed)
				.setRequestInterceptor(requestInterceptor).build();

		// Replaced on every run; the pipelines below read this field when they execute.
		this.apiService = restAdapter.create(PluginServices.class);

		switch (responseType) {
			case PWR_RESPONSE_TYPE_HTML:
				return getObservableFromHTML(method);

			case PWR_RESPONSE_TYPE_JSON:
				return getObservableFromJSON(method);

			case PWR_RESPONSE_TYPE_XML:
				return getObservableFromXML(method);

			case PWR_RESPONSE_TYPE_CSV:
				return getObservableFromCSV(method);

			default: // we don't know the type ... nothing here
				// An unknown response type gives an Observable that completes without emitting any
				// result or error.
				return Observable.empty();
		}
	}
}
