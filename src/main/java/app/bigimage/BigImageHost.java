package app.bigimage;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which images were reported already.
 */
public class BigImageHost {
    public final Map<String, Boolean> seenKeys = new HashMap<>();
}
