/*
 * Runs FileLoader's loading task directly on the test thread against stub server files and checks
 * the status for each case. A file with an ETag is checked against the ETag and one without
 * against the job's hash. A file that already matches is kept after a HEAD request. A hash
 * mismatch also posts a metric for the campaign. registerTestRoutes is shared with DataSourceTest.
 */
package games.my.mrgs.showcase.internal.data;

import static com.my.juggernautwars.JuggernautWarsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGS;
import games.my.mrgs.showcase.MRGSShowcaseTest;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FileLoaderTest {
    static final String KNIGHTS = "/showcase/images/knights_low.png";
    /**
     * The served image's own md5, which its ETag and the cached copy must match.
     */
    static final String KNIGHTS_MD5 = MRGS.md5File(StubServer.data("showcase/images/knights_low.png").getPath());
    /** A file with no ETag, as a server without ETags sends it. */
    static final String PLAIN = "/showcase-test/plain";
    static final String PLAIN_MD5 = "12df53fea8b3adfa6c2ec456dd22e204";

    static void registerTestRoutes() {
        // Both test routes sit under /mrgs, the prefix the loader's requests use. The broken route
        // answers 500.
        StubServer.route("/mrgs" + PLAIN, request -> StubServer.Response.text(200, "banner"));
        StubServer.route("/mrgs/showcase-test/broken", request -> StubServer.Response.text(500, "server error"));
    }

    /**
     * One target file is reused by every load, so the test deletes it wherever a load must start
     * from nothing.
     */
    private final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "banner");

    private FileLoader.LoadingStatus load(String link, String hash) {
        FileLoader.Job job = new FileLoader.Job(link, file, hash);
        // Runs the task body synchronously with one job for campaign "501" instead of starting it
        // on another thread.
        return new FileLoader.LoadingTask("501", Collections.singletonList(job), null).doInBackground();
    }

    /** The requests for the files this test loads (an earlier test's showcase may still be loading its other images). */
    private static List<String> requests() {
        return StubServer.requests().stream().map(r -> r.method + " " + r.path)
                .filter(r -> r.endsWith("/mrgs" + KNIGHTS) || r.contains("/mrgs/showcase/metrics")).collect(Collectors.toList());
    }

    @Test
    public void filesAreCheckedAgainstTheETagElseTheJobHashAndKeptWhileTheyMatch() throws Exception {
        MRGSShowcaseTest.startSdk();
        registerTestRoutes();
        StubServer.clear();

        // The job hash is wrong, yet the load succeeds because the ETag is checked first.
        assertEquals(FileLoader.LoadingStatus.OK, load(KNIGHTS, "wrong hash, the ETag wins"));
        assertEquals(KNIGHTS_MD5, MRGS.md5File(file.getPath()));
        assertEquals(FileLoader.LoadingStatus.OK, load(KNIGHTS, KNIGHTS_MD5));
        // The second load only sends HEAD, so a cached file that still matches is not downloaded
        // again.
        assertEquals(List.of("GET /mrgs" + KNIGHTS, "HEAD /mrgs" + KNIGHTS), requests());

        assertTrue(file.delete());
        // PLAIN has no ETag, so the job hash alone decides. A matching hash gives OK.
        assertEquals(FileLoader.LoadingStatus.OK, load(PLAIN, PLAIN_MD5));
        assertTrue(file.delete());
        StubServer.clear();
        // A mismatched job hash gives BROKEN_FILE and also posts a metric naming the campaign. The
        // post happens after the call returns, so the test waits for it.
        assertEquals(FileLoader.LoadingStatus.BROKEN_FILE, load(PLAIN, KNIGHTS_MD5));
        await(() -> requests().contains("POST /mrgs/showcase/metrics"));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.endsWith("/metrics") && r.body.contains("\"campaign_id\":\"501\"")));

        assertTrue(file.delete());
        // A 500 response gives INVALID_REQUEST rather than a broken file.
        assertEquals(FileLoader.LoadingStatus.INVALID_REQUEST, load("/showcase-test/broken", KNIGHTS_MD5));
    }
}
