/*
 * Checks that the SDK's licence entry reports no valid licence.
 */
package com.quaveren;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T1: the licence entry forwards to the engine, whose check refuses every licence. */
@RunWith(RobolectricTestRunner.class)
public class SXVideoSDKTest {

    @Test
    public void engineRefusesLicence() {
        // The check runs both before and after init, so the refusal holds whether or not a licence
        // was given.
        assertFalse(SXVideoSDK.instance().isValid());
        SXVideoSDK.instance().init("licence-from-the-app");
        assertFalse(SXVideoSDK.instance().isValid());
    }
}
