/*
 * Checks that both reply types read and write the same JSON. It also checks that the status each
 * one reports follows its result flag, and that an absent error body is left out of the output.
 */
package org.cyberix.portal.objectpool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.cyberix.portal.objectpool.smart.client.SmartAccountStatusResponse;
import org.cyberix.portal.objectpool.smart.client.SmartAppStatus;
import org.cyberix.portal.objectpool.smart.error.SmartErrorBody;
import org.cyberix.portal.objectpool.spar.client.SparAccountStatusResponse;
import org.cyberix.portal.objectpool.spar.client.SparAppStatus;
import org.cyberix.portal.objectpool.spar.error.SparErrorBody;
import org.junit.jupiter.api.Test;

class AccountStatusResponseTest {
    /**
     * The string must match the serializer's output byte for byte, so "result" has to come before
     * "error" and no other field may be written.
     */
    private static final String WITH_ERROR = "{\"result\":true,\"error\":{\"code\":-32000,\"message\":\"Account not found\"}}";
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void smartReplyRoundTripsAndLeavesOutNullErrorBody() throws Exception {
        SmartAccountStatusResponse read = mapper.readValue(WITH_ERROR, SmartAccountStatusResponse.class);
        assertEquals(new SmartAccountStatusResponse(true, new SmartErrorBody(-32000, "Account not found")), read);
        // Writing the parsed object back must give the input exactly, which checks both field
        // order and that no extra properties appear.
        assertEquals(WITH_ERROR, mapper.writeValueAsString(read));
        assertEquals(SmartAppStatus.ACTIVE, read.getSmartAppStatus());
        // With no error body given, the "error" key is omitted entirely rather than written as
        // null.
        assertEquals("{\"result\":false}", mapper.writeValueAsString(new SmartAccountStatusResponse(false)));
        // The test expects the no-argument constructor to leave result false, which maps to
        // INACTIVE.
        assertEquals(SmartAppStatus.INACTIVE, new SmartAccountStatusResponse().getSmartAppStatus());
    }

    @Test
    void sparReplyRoundTripsAndLeavesOutNullErrorBody() throws Exception {
        SparAccountStatusResponse read = mapper.readValue(WITH_ERROR, SparAccountStatusResponse.class);
        assertEquals(new SparAccountStatusResponse(true, new SparErrorBody(-32000, "Account not found")), read);
        assertEquals(WITH_ERROR, mapper.writeValueAsString(read));
        assertEquals(SparAppStatus.ACTIVE, read.getSparAppStatus());
        assertEquals("{\"result\":false}", mapper.writeValueAsString(new SparAccountStatusResponse(false)));
        assertEquals(SparAppStatus.INACTIVE, new SparAccountStatusResponse().getSparAppStatus());
    }
}
