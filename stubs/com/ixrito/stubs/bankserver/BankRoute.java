package com.ixrito.stubs.bankserver;

import java.io.IOException;

/**
 * One path of the bank web services stand-in ({@link BankServer}): answers a call, or refuses it
 * with {@link BankCall#refuse(int, String)}.
 */
public interface BankRoute {
    void answer(BankCall call) throws IOException;
}
