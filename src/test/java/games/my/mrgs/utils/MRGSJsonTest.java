package games.my.mrgs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MRGSJsonTest {
    @Test
    public void nestedMapsAndListsRoundTrip() {
        MRGSMap inner = new MRGSMap();
        inner.put("id", "c1");
        MRGSList list = new MRGSList(2);
        list.add(inner);
        list.add(7);
        MRGSMap map = new MRGSMap();
        map.put("count", 3);
        map.put("on", true);
        map.put("list", list);
        map.put("plain", Arrays.asList("a", "b"));

        MRGSMap back = MRGSJson.mapWithString(MRGSJson.stringWithMap(map));

        assertEquals(Integer.valueOf(3), back.get("count"));
        assertEquals(Boolean.TRUE, back.get("on"));
        MRGSList backList = back.get("list");
        assertEquals("c1", ((MRGSMap) backList.get(0)).get("id"));
        assertEquals(Integer.valueOf(7), backList.get(1));
        assertEquals(Arrays.asList("a", "b"), back.get("plain"));
        assertTrue(back.get("plain") instanceof MRGSList);
        assertEquals("none", back.get("missing", "none"));
    }

    @Test
    public void mapWithStringIsNullForAnythingButAnObject() {
        assertNull(MRGSJson.mapWithString("[1, 2]"));
        assertNull(MRGSJson.mapWithString("not json"));
        assertNull(MRGSJson.mapWithString(null));
    }
}
