package com.ixrito.stubs.bankserver;

import java.io.IOException;

/**
 * Route of the bank web services stand-in: GET of the logout page, which closes the session of the call.
 */
final class LogoutRoute implements BankRoute {

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        call.closeSession();
        call.reply(200, "text/html; charset=utf-8", "<html><body><p>Vous êtes déconnecté.</p></body></html>");
    }
}
