/*
 * Stand-in: the web server of the rewards module's H5 game. Serves the game pages of
 * stubs/data/h5game/ under /games/<game>/<file> on the rewards host (the earn tasks' game address)
 * and on this machine, whose address the setting h5game.url gives in place of the game's fixed
 * default address. The page plays a small knife game and calls the app's GameJSInterface bridge.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

public final class H5GameServer {
    private static boolean sInstalled;

    private H5GameServer() {
    }

    /** Registers the game routes (once, after the rewards server's) and points h5game.url here. */
    public static synchronized StubServer install() {
        RewardsServer.install();
        StubServer server = StubServer.start();
        if (!sInstalled) {
            server.route(RewardsServer.HOST, "/games/", H5GameServer::page)
                    .route("127.0.0.1", "/games/", H5GameServer::page);
            System.setProperty("h5game.url", server.url("/games/Knife-Hit-Online/index.html"));
            sInstalled = true;
        }
        return server;
    }

    private static void page(HttpExchange ex) throws IOException {
        File file = new File("stubs/data/h5game", new File(ex.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            StubServer.send(ex, 404, "text/plain", "no such page");
            return;
        }
        StubServer.send(ex, 200, "text/html; charset=utf-8", StubServer.data("h5game/" + file.getName()));
    }
}
