/*
 * Stand-in: the pay-order server. For a request whose signature checks out (the same RequestSigner, keyed per route
 * by stubs/data/order/keys.properties) it issues a new order id; otherwise it answers an error code. The telecom
 * agent's plain http:// address reaches it through StubServer's proxy; the mobile billing's https:// address is
 * pointed at it by the setting cmgame.order.url.
 */
package stubserver;

import com.ixvotec.sig.RequestSigner;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public final class OrderServer {
    private static boolean sInstalled;
    private static final AtomicInteger sOrderCount = new AtomicInteger();

    private OrderServer() {
    }

    public static synchronized void install() {
        StubServer server = StubServer.start();
        if (sInstalled) return;
        sInstalled = true;
        Properties keys = new Properties();
        try {
            keys.load(new StringReader(StubServer.data("order/keys.properties")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (final String path : keys.stringPropertyNames()) {
            final String key = keys.getProperty(path);
            server.route(null, path, ex -> StubServer.send(ex, 200, "application/json", order(ex, path, key)));
        }
        System.setProperty("cmgame.order.url", server.url("/mno/pay/get_order"));
    }

    /** The telecom agent sends its fields in the query, the mobile billing in a form body. */
    private static String order(HttpExchange ex, String path, String key) throws IOException {
        String body = StubServer.body(ex);
        List<String[]> params = StubServer.params(body.isEmpty() ? ex.getRequestURI().getRawQuery() : body);
        HashMap<String, String> signed = new HashMap<>();
        String sign = null;
        for (String[] p : params) {
            if (p[0].equals("sign")) sign = p[1];
            else signed.put(p[0], p[1]);
        }
        String expected;
        try {
            expected = RequestSigner.makeSig(ex.getRequestMethod(), path, signed, key);
        } catch (Exception e) {
            return "{\"res_code\":2,\"msg\":\"" + e.getMessage() + "\"}";
        }
        if (!expected.equals(sign)) return "{\"res_code\":1,\"msg\":\"bad sign\"}";
        String orderId = String.format("%s%06d", path.startsWith("/dx/") ? "DX" : "CM", sOrderCount.incrementAndGet());
        return "{\"res_code\":0,\"orderId\":\"" + orderId + "\",\"productCode\":\"" + signed.get("productCode") + "\"}";
    }
}
