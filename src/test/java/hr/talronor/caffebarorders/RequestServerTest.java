package hr.talronor.caffebarorders;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** RequestServer's answers: the service's text both ways, "#err" for a Fault or no server. */
public class RequestServerTest extends Pomocnik {

    @Test
    public void odgovoriServera() {
        RequestServer server = new RequestServer();
        assertEquals("čćžšđ-¤-<&>", server.posaljiZahtjevWS("#REG", "čćžšđ-¤-<&>"));
        assertEquals("#OK", server.posaljiZahtjevWS("#01test", ""));
        assertEquals("#err", server.posaljiZahtjevUgostiteljstvo("#KO", ""));
        servis.stop();
        assertEquals("#err", server.posaljiZahtjevWS("#01test", ""));
    }
}
