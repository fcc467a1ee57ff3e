package games.my.mrgs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MRGSTest {
    @Test
    public void decodeInvertsEncodeOnlyWithTheSameKey() {
        byte[] data = "token data".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = MRGS.encode(data, "key".getBytes(StandardCharsets.UTF_8));

        assertArrayEquals(data, MRGS.decode(sealed, "key".getBytes(StandardCharsets.UTF_8), false));
        assertNull(MRGS.decode(sealed, "other key".getBytes(StandardCharsets.UTF_8), false));
    }

    @Test
    public void md5FileGivesLowerCaseHexAndIsMd5HashChecksIt() throws Exception {
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", MRGS.md5File(file.getPath()));
        assertEquals("", MRGS.md5File(new File(file.getParentFile(), "missing-md5-file").getPath()));
        assertTrue(MRGS.isMd5Hash(MRGS.md5File(file.getPath())));
        assertFalse(MRGS.isMd5Hash("W/\"900150983cd24fb0d6963f7d28e17f72\""));
        assertFalse(MRGS.isMd5Hash(null));
    }
}
