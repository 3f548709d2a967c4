package com.ixrito.stubs.bankserver;

import java.io.IOException;

/**
 * Route of the bank web services stand-in: GET of a page of the bank's site shown in the app's web
 * view (the menu's pages, a .html file or a folder's index): a plain page naming its path, with the
 * hook the web view calls once a page is loaded (setNativeInteractionMethod), through which the
 * page reaches the app (CDNApp.callMethod).
 */
final class WebPageRoute implements BankRoute {

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        String path = call.path();
        if (!path.endsWith(".html") && !path.endsWith("/")) {
            call.refuse(404, "No page " + path);
        }
        call.reply(200, "text/html; charset=utf-8", page(path, "", "<h1>" + path + "</h1>"));
    }

    /** A page with that hook, the page's own script and body. */
    static String page(String title, String script, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<script>var callNative = null;"
                + "function setNativeInteractionMethod(method) { callNative = method; }" + script + "</script>"
                + "</head><body>" + body + "</body></html>";
    }
}
