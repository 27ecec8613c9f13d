package eu.jalnovan.mobile.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;

/** TokenInfo parsing, which carries confirmation tokens from the push message to their screen. */
public class TokenInfoTest {

    /** A token survives its own string form, zeros kept; one without event_code is refused. */
    @Test
    public void parsesItsOwnFormAndRefusesMissingFields() throws Exception {
        TokenInfo token = TokenInfo.parse(
                "{\"expires\":1893456000000,\"value\":\"004711\",\"event_code\":2}");
        TokenInfo again = TokenInfo.parse(token.toString());
        assertEquals(1893456000000L, again.getExpires());
        assertEquals("004711", again.getValue());
        assertEquals(2, again.getEventCode());
        try {
            TokenInfo.parse("{\"expires\":1893456000000,\"value\":\"004711\"}");
            fail("parsed without event_code");
        } catch (JSONException expected) {
        }
    }
}
