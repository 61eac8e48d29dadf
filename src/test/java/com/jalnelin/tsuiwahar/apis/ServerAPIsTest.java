/*
 * Checks the submitRedeem request of ServerAPIs against the test backend. A helper runs the
 * request, waits for the raw answer and parses it into a RedeemResponse with Gson. One test
 * redeems the third prize until no stock remains; the other shows refusals for an unknown token
 * and for a missing staff code.
 */
package com.jalnelin.tsuiwahar.apis;

import com.google.gson.Gson;
import com.jalnelin.tsuiwahar.AppTest;
import com.jalnelin.tsuiwahar.model.gson.RedeemResponse;
import com.jalnelin.tsuiwahar.utils.SharedUtils;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServerAPIsTest extends AppTest {

    private RedeemResponse submitRedeem(int id, String token, String staffCode) {
        AtomicReference<String> result = new AtomicReference<>();
        // submitRedeem is an inner class, so it needs an enclosing ServerAPIs instance. Its
        // callback stores the raw answer string, and waitFor polls until that string is set.
        new ServerAPIs().new submitRedeem(result::set, id, token, staffCode).execute();
        waitFor(() -> result.get() != null);
        return new Gson().fromJson(result.get(), RedeemResponse.class);
    }

    @Test
    public void instantRedeemWithStaffCodeTakesStockUntilNoneRemains() {
        loadResources();
        String token = SharedUtils.getDeviceToken(app);
        // Prize index 2 is the prize with id 3. The loop redeems exactly its remaining stock, so
        // one further request must be OUT_OF_STOCK, and the remains flags then show only that
        // prize as unavailable.
        int remains = SharedUtils.getPrize()[2].remains;
        for (int i = 0; i < remains; i++) {
            RedeemResponse taken = submitRedeem(3, token, "STAFF01");
            assertEquals("0", taken.resultCode);
            assertTrue(taken.success);
        }
        RedeemResponse refused = submitRedeem(3, token, "STAFF01");
        assertEquals("OUT_OF_STOCK", refused.errorKey);
        assertFalse(refused.success);
        assertArrayEquals(new boolean[]{true, true, false}, refused.remains);
    }

    @Test
    public void unknownDeviceOrMissingStaffCodeIsRefused() {
        loadResources();
        assertEquals(ServerAPIs.API_ERRORKEY_NOT_AUTHORIZED, submitRedeem(1, "unknown", "STAFF01").errorKey);
        // The device is known here, but a null staff code is refused as a required field.
        RedeemResponse noCode = submitRedeem(1, SharedUtils.getDeviceToken(app), null);
        assertEquals("FIELD_REQUIRED", noCode.errorKey);
        assertFalse(noCode.success);
    }
}
