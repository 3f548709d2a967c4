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
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title>"
                + "<script>var callNative = null;"
                + "function setNativeInteractionMethod(method) { callNative = method; }</script>"
                + "</head><body><h1>" + path + "</h1></body></html>";
        call.reply(200, "text/html; charset=utf-8", page);
    }
}
