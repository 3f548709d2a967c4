package com.ixrito.stubs.bankserver;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Route of the bank web services stand-in: the push gateway's token registration of the older app
 * (POST form appid, token, type, mobileid...). A registration without appid, token or mobileid is
 * refused; a good one is kept (mobile id to token) and answered 200.
 */
final class TeldatecPushRoute implements BankRoute {

    final Map<String, String> tokens = new ConcurrentHashMap<>();

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("POST");
        Map<String, String> form = call.form();
        for (String field : new String[]{"appid", "token", "mobileid"}) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                call.refuse(400, field + " expected");
            }
        }
        tokens.put(form.get("mobileid"), form.get("token"));
        call.reply(200, "text/plain; charset=utf-8", "OK");
    }
}
