/*
 * The stand-in server's routes for the core area: the SDK server's server data, promo banners and
 * geo IP, each answered from its data file under stubs/server/core/.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class CoreRoutes {
    private CoreRoutes() {}

    static void register() {
        answerFromFile("/mrgs/serverData", "core/serverData.json");
        answerFromFile("/mrgs/promoBanners", "core/promoBanners.json");
        answerFromFile("/mrgs/geoIp", "core/geoIp.json");
    }

    private static void answerFromFile(String path, String file) {
        StubServer.route(path, request -> StubServer.Response.json(read(file)));
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(StubServer.data(file).toPath()), StandardCharsets.UTF_8);
    }
}
