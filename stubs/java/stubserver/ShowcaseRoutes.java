/*
 * Stand-in for the SDK server's showcase service: the roller ads from stubs/server/showcase/rollerAds.json,
 * the campaign images and the title image as the files under stubs/server/showcase/ (ETag: their MD5,
 * also for HEAD), and the showcase metrics, which are only recorded.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class ShowcaseRoutes {
    private static final String PREFIX = "/mrgs/showcase/";

    private ShowcaseRoutes() {}

    static void register() {
        StubServer.route(PREFIX + "rollerAds", request -> StubServer.Response.json(
                new String(Files.readAllBytes(StubServer.data("showcase/rollerAds.json").toPath()), "UTF-8")));
        StubServer.route(PREFIX + "metrics", request -> StubServer.Response.json("{}"));
        StubServer.route(PREFIX + "title", request -> file(request, StubServer.data("showcase/title.png")));
        StubServer.route(PREFIX + "images/", request ->
                file(request, StubServer.data("showcase/" + request.path.substring(PREFIX.length()))));
    }

    private static StubServer.Response file(StubServer.Request request, File file) throws IOException {
        if (!"HEAD".equals(request.method) || !file.isFile()) {
            return StubServer.Response.file(file);
        }
        return StubServer.Response.text(200, "").header("ETag", StubServer.md5(Files.readAllBytes(file.toPath())));
    }
}
