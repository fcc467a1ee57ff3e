package games.my.mrgs;

import java.util.ArrayList;

/**
 * The SDK's list of JSON-like values (the counterpart of a JSON array).
 */
public class MRGSList extends ArrayList<Object> {
    public MRGSList(int initialCapacity) {
        super(initialCapacity);
    }
}
