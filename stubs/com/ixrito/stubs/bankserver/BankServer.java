package com.ixrito.stubs.bankserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the bank's web services (the settings' wsBaseUrl), for runs and tests on this
 * machine: a small HTTP server on loopback that keeps the customers' data read from a data file
 * (bank-data.json beside this class), answers each path the app calls with the JSON shape the app
 * parses, and checks what it is sent (method, session cookie, body); what it refuses gets a 4xx.
 * <p>
 * Start: {@code mvn -q compile exec:java -Dexec.mainClass=com.ixrito.stubs.bankserver.BankServer}
 * (optional {@code -Dexec.args="port dataFile"}; port 18080 by default). A test starts it with
 * {@code new BankServer(0, BankServer.DEFAULT_DATA).start()} (a free port), points wsBaseUrl at
 * {@link #baseUrl()} and calls {@link #stop()}.
 * <p>
 * Adding a route: write a small class implementing {@link BankRoute} for one path, then add one
 * line for it in {@link #addRoutes(String)}. A route gets the signed-in customer from
 * {@link BankCall#customer()}, and a sign-in route opens the session with
 * {@link BankCall#openSession(String)}.
 */
public final class BankServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA = "stubs/com/ixrito/stubs/bankserver/bank-data.json";
    static final String SESSION_COOKIE = "GDASESSID";
    private static final long BIND_RETRY_MS = 30000;

    private final HttpServer server;
    /** "clients": one object per customer id. */
    private final JsonObject customers;
    /** "site": the site's own settings. */
    private final JsonObject site;
    /** "teldatec": the older app's agencies, cities, useful numbers and init parameters. */
    private final JsonObject teldatec;
    /** "etranger": the travel screens' exchange rates, embassies and assistance numbers. */
    private final JsonObject etranger;
    /** "norplus": the club's configuration, members and offers by bank. */
    private final JsonObject norplus;
    private SasLogRoute sasLog;
    /** Session id to customer id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public BankServer(int port, String dataFile) throws IOException {
        this(port, dataFile, SiteContentsRoute.CONTENTS_DATA);
    }

    /** With the pop-ups and banners of another contents data file. */
    public BankServer(int port, String dataFile, String contentsFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataFile).toPath(), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            customers = data.getAsJsonObject("clients");
            site = data.has("site") ? data.getAsJsonObject("site") : new JsonObject();
            teldatec = data.has("teldatec") ? data.getAsJsonObject("teldatec") : new JsonObject();
            etranger = data.has("etranger") ? data.getAsJsonObject("etranger") : new JsonObject();
            norplus = data.has("norplus") ? data.getAsJsonObject("norplus") : new JsonObject();
        }
        server = bind(port);
        addRoutes(contentsFile);
    }

    /**
     * The routes, one line each: path and the class that answers it.
     */
    private void addRoutes(String contentsFile) {
        // web services CDN plug-in (settings pwc)
        route("/mobile/ws/profil.json", new CustomerDataRoute("donnees", "profil"));
        route("/mobile/ws/contrats.json", new CustomerDataRoute("donnees", "nbContrats"));
        route("/mobile/ws/conseiller.json", new CustomerDataRoute("donnees", "conseiller"));
        route("/mobile/ws/soldes.json", new CustomerDataRoute("donnees", "soldes"));
        route("/mobile/ws/virements-a-valider.json", new CustomerDataRoute("data", "virementsAValider"));
        route("/mobile/ws/eligibilite-tableau-de-bord.json", new CustomerDataRoute("donnees", "eligibleTableauDeBord"));
        route("/mobile/ws/coordonnees.json", new CustomerDataRoute("donnees", "coordonnees"));
        route("/mobile/ws/enrolement-appareil.json", new DeviceEnrolmentRoute());
        route("/mobile/deconnexion.html", new LogoutRoute());
        // test screen of the platform (settings alx): the accounts' balances as gauges, the customer's services
        route("/res-mob/mob/res-donnees-jauges.json", new CustomerDataRoute("donnees", "soldes"));
        route("/res-mob/mob/res-liste-services.json", new ServicesListRoute());
        // out-of-band plug-in (settings pao): diagnostic logs, signature of a transaction
        sasLog = new SasLogRoute(this);
        route("/sites-api/data/ressource/isDiagToolActive", sasLog);
        route("/sec/log.json", sasLog);
        route("/eipengine/rest/oobDevice/interceptAction", new InterceptActionRoute(this));
        route("/swm/swm-enrolement-oob.html", new OobEnrolmentPageRoute());
        // older app's features (settings pof): section "teldatec"
        route("/cdn/taux.xml", new TeldatecRatesRoute(teldatec));
        route("/cdn/agence.xml", new TeldatecAgencyRoute(teldatec));
        route("/cdn/bottin.xml", new TeldatecDirectoryRoute(teldatec));
        route("/ods", new TeldatecOdsRoute(teldatec));
        route("/connector/token/update", new TeldatecPushRoute());
        // travel screens and the club (settings pof): sections "etranger" and "norplus"
        route("/cdn/eurofxref.xml", new EtrangerRatesRoute(etranger));
        route("/cdn/ambassades.csv", new EtrangerEmbassiesRoute(etranger));
        route("/cdn/telephoneAssistance.xml", new EtrangerAssistanceRoute(etranger));
        route("/cdn/norplusConfigs.xml", new NorplusConfigsRoute(norplus));
        route("/cdn/norplus/", new NorplusOffersRoute(norplus));
        route("/cdn/norplus/images/", new MenuIconRoute());
        route("/CDN/api/rest/commande/jeton/", new NorplusTokenRoute(norplus));
        // ui plug-ins: keyboard sign-in (pak), main menu (plc), pop-ups (pnc), banner (pca), web pages (pwd)
        VirtualKeyboardRoute keyboard = new VirtualKeyboardRoute(this);
        route("/sec/vk/gen_crypto.json", keyboard);
        route("/sec/vk/gen_ui", keyboard);
        route("/sec/vk/authent.json", keyboard);
        route("/sec/vk/chgcode.json", keyboard);
        route("/mobile/menu/menu.json", new RemoteMenuRoute(contentsFile));
        route("/mobile/menu/icons/", new MenuIconRoute());
        route("/sites-api/data/json/contents/", new SiteContentsRoute(contentsFile));
        route("/sites-api/data/json/html-contents/", new CookieConsentRoute());
        route("/icd/", new WebPageRoute());
        route("/mobile/", new WebPageRoute());
    }

    public void route(String path, BankRoute route) {
        server.createContext(path, exchange -> new BankCall(this, exchange).answerWith(route));
    }

    public BankServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Opens a session for a known customer, as a sign-in does.
     *
     * @return the value of the session cookie
     */
    public String openSession(String customerId) {
        if (!customers.has(customerId)) {
            throw new IllegalArgumentException("Unknown customer " + customerId);
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, customerId);
        return sessionId;
    }

    void closeSession(String sessionId) {
        sessions.remove(sessionId);
    }

    /** @return the customer id of the session, or null */
    String sessionCustomer(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** Whether this is the secret code of one of the customers. */
    boolean isSecretCode(String code) {
        for (String customerId : customers.keySet()) {
            if (code.equals(customerData(customerId).get("codeSecret").getAsString())) {
                return true;
            }
        }
        return false;
    }

    JsonObject customerData(String customerId) {
        return customers.getAsJsonObject(customerId);
    }

    JsonObject site() {
        return site;
    }

    /**
     * @return the diagnostic log lines received, as "level log"
     */
    public List<String> sasLog() {
        return sasLog.lines();
    }

    /**
     * Another run may hold the port for a while: binding is retried for half a minute.
     */
    private static HttpServer bind(int port) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        long deadline = System.currentTimeMillis() + BIND_RETRY_MS;
        while (true) {
            try {
                return HttpServer.create(address, 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String dataFile = args.length > 1 ? args[1] : DEFAULT_DATA;
        BankServer bankServer = new BankServer(port, dataFile).start();
        System.out.println("Bank web services stand-in on " + bankServer.baseUrl() + " (data: " + dataFile + ")");
    }
}
