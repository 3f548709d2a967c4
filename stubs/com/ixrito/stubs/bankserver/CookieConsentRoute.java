package com.ixrito.stubs.bankserver;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * Route of the bank web services stand-in: GET of the cookie consent page that the app shows at its
 * first start and once the consent has expired (template, OriginalCDNMainController), at
 * /sites-api/data/json/html-contents/type/cdnCookie/code/cookieConsentement. A plain page: once
 * loaded, the web view hands it the way to the app (setNativeInteractionMethod), and each button
 * calls the template's command template/validateConsent with the consent value (its second
 * character says whether audience measurement is accepted) and its expiry, 13 months from now.
 */
final class CookieConsentRoute implements BankRoute {

    private static final String PATH = "/sites-api/data/json/html-contents/type/cdnCookie/code/cookieConsentement";
    private static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        if (!PATH.equals(call.path())) {
            call.refuse(404, "No content " + call.path());
        }
        String expires = ZonedDateTime.now(ZoneOffset.UTC).plusMonths(13).truncatedTo(ChronoUnit.SECONDS).format(EXPIRY);
        String script = "function consent(value) { callNative('template/validateConsent', JSON.stringify("
                + "{nativeActionType: 'commandRequest', parameters: {consentValue: value, expires: '" + expires + "'}})); }";
        String page = WebPageRoute.page("Cookies", script, "<h1>Vos cookies</h1>"
                + "<p>Nous utilisons des cookies pour mesurer l'audience de l'application.</p>"
                + "<button onclick=\"consent('11')\">Tout accepter</button>"
                + "<button onclick=\"consent('10')\">Tout refuser</button>");
        call.reply(200, "text/html; charset=utf-8", page);
    }
}
