/*
 * Checks that the web service commands (get, call and post), run through the plugin context, reach
 * a stub bank server and hand back each response as a string shaped by responseType. JSON and HTML
 * come back as received. XML is turned into JSON, and CSV into one object per row. Each test
 * starts its own server before it runs and stops it afterwards, and builds every URL from
 * baseUrl(). Calls to the customer's JSON services need the session cookie that signIn() puts in
 * the shared cookie store; without it the server answers 401.
 */
package com.ixrito.pluginwebservicesremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.stubs.bankserver.BankServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import testsupport.AppTestCase;

public class WsCommandsTest extends AppTestCase {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = new BankServer(0, BankServer.DEFAULT_DATA).start();
        // the app's cookie jar, shared by the web views and the web service calls
        CookieStore.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void signIn() {
        // Opens a server session for this customer and stores its id as a web view cookie for the
        // server's address, which the web service calls then send along.
        CookieHelper.addWebviewCookie(new HttpCookie("GDASESSID", server.openSession("12345678")), server.baseUrl());
    }

    private static CommandRequest request(String command, String url, String responseType) {
        // Sets only the two parameters every test needs; a test adds method, body, headers or
        // params on the returned request before running it.
        CommandRequest request = new CommandRequest(WebserviceRemotePlugin.getExposedCommand(command));
        request.getParameters().putString("url", url);
        request.getParameters().putString("responseType", responseType);
        return request;
    }

    private static String result(CommandRequest request) {
        // await lets a failing command surface as an AssertionError, so a refused call never
        // reaches the state check (see aRefusedCallEndsInError).
        ActionResult result = await(BasePlugin.getPluginContext().runCommand(request));
        assertEquals(ActionResult.ActionResultState.SUCCEED, result.getState());
        return result.getData().getString("result");
    }

    @Test
    public void getReadsTheJsonOfTheSignedInCustomer() {
        signIn();

        JsonObject profile = JsonParser.parseString(result(request("WsGetCommand", server.baseUrl() + "/mobile/ws/profil.json", "json")))
                .getAsJsonObject().getAsJsonObject("donnees");

        assertEquals("Dupont", profile.get("nom").getAsString());
    }

    @Test
    public void callPostsAJsonBody() {
        signIn();
        CommandRequest request = request("WsCallCommand", server.baseUrl() + "/mobile/ws/enrolement-appareil.json", "json");
        request.getParameters().putString("method", "post");
        request.getParameters().putString("requestType", "json");
        request.getParameters().putString("jsonParams", "{\"osType\":\"0\",\"optIn\":\"true\",\"deviceToken\":\"t1\"}");
        HashMap<String, String> headers = new HashMap<>();
        // The body is JSON, but the header declares an ISO-8859-1 charset, and the server still
        // accepts the call.
        headers.put("Content-Type", "application/json; charset=iso-8859-1");
        request.getParameters().putSerializable("headers", headers);

        // The server's JSON comes back as the exact text sent, not re-serialised.
        assertEquals("{\"donnees\":true}", result(request));
    }

    @Test
    public void postSendsItsParamsAsAForm() {
        server.route("/test/echo.json", call -> {
            JsonObject echo = new JsonObject();
            for (Map.Entry<String, String> field : call.form().entrySet()) {
                echo.addProperty(field.getKey(), field.getValue());
            }
            call.replyJson(echo);
        });
        CommandRequest request = request("WsPostCommand", server.baseUrl() + "/test/echo.json", "json");
        HashMap<String, String> params = new HashMap<>();
        params.put("vk_op", "auth");
        // The space in the value checks that form encoding round-trips it unchanged.
        params.put("user_id", "12 34");
        request.getParameters().putSerializable("params", params);

        JsonObject echo = JsonParser.parseString(result(request)).getAsJsonObject();

        assertEquals("auth", echo.get("vk_op").getAsString());
        assertEquals("12 34", echo.get("user_id").getAsString());
    }

    @Test
    public void xmlComesBackAsJsonOrRaw() {
        String xml = "<agences><agence id=\"1\"><nom>Lille</nom></agence><agence id=\"2\"><nom>Roubaix</nom></agence></agences>";
        server.route("/test/agences.xml", call -> call.reply(200, "application/xml", xml));
        String url = server.baseUrl() + "/test/agences.xml";

        // The two repeated <agence> elements become the array "agence", and the attribute id="2"
        // becomes the string property "id".
        JsonArray agences = JsonParser.parseString(result(request("WsGetCommand", url, "xml"))).getAsJsonObject().getAsJsonArray("agence");
        assertEquals("Roubaix", agences.get(1).getAsJsonObject().get("nom").getAsString());
        assertEquals("2", agences.get(1).getAsJsonObject().get("id").getAsString());

        CommandRequest raw = request("WsGetCommand", url, "xml");
        // With doWantRawData set, the XML text is returned byte for byte instead of being
        // converted.
        raw.getParameters().putBoolean("doWantRawData", true);
        assertEquals(xml, result(raw));
    }

    @Test
    public void xmlTextElementWithAnAttributeKeepsBoth() {
        server.route("/test/taux.xml", call -> call.reply(200, "application/xml", "<taux><devise code=\"USD\">1,08</devise></taux>"));

        JsonObject devise = JsonParser.parseString(result(request("WsGetCommand", server.baseUrl() + "/test/taux.xml", "xml")))
                .getAsJsonObject().getAsJsonObject("devise");

        assertEquals("USD", devise.get("code").getAsString());
        // An element with both an attribute and text keeps the attribute as a property and puts
        // the text under "content".
        assertEquals("1,08", devise.get("content").getAsString());
    }

    @Test
    public void csvComesBackAsOneObjectPerRow() {
        server.route("/test/taux.csv", call -> call.reply(200, "text/csv", "devise;taux\nUSD;1,08\nGBP;0,86\n"));

        // The header row "devise;taux" gives the keys, and cells are split on ';'. The two data
        // rows become two objects, and the trailing newline adds no empty row.
        JsonArray rows = JsonParser.parseString(result(request("WsGetCommand", server.baseUrl() + "/test/taux.csv", "csv"))).getAsJsonArray();

        assertEquals(2, rows.size());
        assertEquals("GBP", rows.get(1).getAsJsonObject().get("devise").getAsString());
        assertEquals("0,86", rows.get(1).getAsJsonObject().get("taux").getAsString());
    }

    @Test
    public void csvRowLongerThanTheHeaderKeepsItsCells() {
        server.route("/test/taux.csv", call -> call.reply(200, "text/csv", "devise;taux\nUSD;1,08;BCE\nGBP;0,86\n"));

        JsonArray rows = JsonParser.parseString(result(request("WsGetCommand", server.baseUrl() + "/test/taux.csv", "csv"))).getAsJsonArray();

        assertEquals(2, rows.size());
        // The third cell of "USD;1,08;BCE" has no header, so it is kept under its column index,
        // "2".
        assertEquals("BCE", rows.get(0).getAsJsonObject().get("2").getAsString());
        assertEquals("GBP", rows.get(1).getAsJsonObject().get("devise").getAsString());
    }

    @Test
    public void htmlComesBackAsItIs() {
        assertTrue(result(request("WsGetCommand", server.baseUrl() + "/mobile/deconnexion.html", "html")).startsWith("<html><body><p>Vous"));
    }

    @Test
    public void aRefusedCallEndsInError() {
        try {
            // Without signIn() the profile service refuses the call, so the command must fail;
            // reaching fail() means it did not.
            await(BasePlugin.getPluginContext().runCommand(request("WsGetCommand", server.baseUrl() + "/mobile/ws/profil.json", "json")));
            fail();
        } catch (AssertionError e) {
            // The AssertionError from await carries the Retrofit error as its cause, and the HTTP
            // status is read from that error's response.
            assertEquals(401, ((RetrofitError) e.getCause()).getResponse().getStatus());
        }
    }
}
