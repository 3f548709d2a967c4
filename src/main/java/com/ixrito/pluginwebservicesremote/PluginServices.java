/*
 * Retrofit interface for generic webservice calls in which the whole relative path is supplied at
 * call time. Each method comes in a variant returning the raw Response or a JsonElement produced
 * by the configured converter. The methods return values rather than taking callbacks, so Retrofit
 * runs them synchronously on the calling thread.
 */
package com.ixrito.pluginwebservicesremote;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;
import retrofit.mime.TypedInput;

/**
 * Webservices.
 *
 */
public interface PluginServices {
    /**
     * encode = false keeps slashes in the path unescaped, so "a/b" requests "/a/b" rather than an
     * encoded single segment.
     */
    @GET("/{path}")
    Response wsGet(@Path(value = "path", encode = false) String path);

    /**
     * Each map entry is appended to the URL as a query parameter.
     */
    @GET("/{path}")
    Response wsGet(@Path(value = "path", encode = false) String path, @QueryMap Map<String, String> params);

    @GET("/{path}")
    JsonElement wsGetJson(@Path(value = "path", encode = false) String path);

    @GET("/{path}")
    JsonElement wsGetJson(@Path(value = "path", encode = false) String path, @QueryMap Map<String, String> params);

    /**
     * The field map is sent as a form-encoded body, and the raw Response is returned without
     * conversion.
     */
    @FormUrlEncoded
    @POST("/{path}")
    Response wsPostXML(@FieldMap Map<String, String> params, @Path(value = "path", encode = false) String path);

    /**
     * The body is sent exactly as the given TypedInput, with its own MIME type.
     */
    @POST("/{path}")
    JsonElement wsPostJson(@Body TypedInput jsonBody, @Path(value = "path", encode = false) String path);

    @FormUrlEncoded
    @POST("/{path}")
    JsonElement wsPost(@FieldMap Map<String, String> params, @Path(value = "path", encode = false) String path);
}
