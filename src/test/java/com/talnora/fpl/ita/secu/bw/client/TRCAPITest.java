package com.talnora.fpl.ita.secu.bw.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TRCAPI's panic through the stand-in of the native trace part.
 */
@RunWith(RobolectricTestRunner.class)
public class TRCAPITest {

    @Test
    public void aRegisteredPanicIsCalledBackOnce() {
        int[] calls = {0};
        IPanic panic = () -> calls[0]++;
        TRCAPI.instance.registerPanic(panic);
        TRCAPI.instance.registerPanic(panic);

        TRCAPI.instance.panic();

        assertEquals(1, calls[0]);
    }
}
