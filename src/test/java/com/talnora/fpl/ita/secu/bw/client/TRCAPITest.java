package com.talnora.fpl.ita.secu.bw.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TRCAPI's panic after the boot's load, through the stand-in of the native trace part.
 */
@RunWith(RobolectricTestRunner.class)
public class TRCAPITest {

    @Test
    public void aRegisteredPanicIsCalledBackOnce() throws Exception {
        BlackWhiteLoaderTest.bootAndInit();
        TRCAPI trc = BlackWhiteAPI.getTrcInstance();
        // An array holds the count because the lambda may only capture effectively final locals.
        int[] calls = {0};
        IPanic panic = () -> calls[0]++;
        trc.registerPanic(panic);
        // The same callback registered twice must still be called only once.
        trc.registerPanic(panic);

        trc.panic();

        assertEquals(1, calls[0]);
    }
}
