/*
 * Checks that JsonParser reads back what JsonFormatter writes, for maps and lists nested in each
 * other, empty lists and booleans. Each test formats a value from indent level 0 and parses the
 * text at once. Strings, booleans, lists and maps come back equal, but every number comes back as
 * a Double, so the assertions compare against 8.0 or 2.0 rather than the ints put in.
 */
package json;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class JsonRoundTripTest {
    /**
     * Both sides get the same newline and tab strings, so the parser reads exactly the layout the
     * formatter writes.
     */
    private final JsonFormatter formatter = new JsonFormatter("\n", "\t");
    private final JsonParser parser = new JsonParser("\n", "\t");

    @Test public void mapWithNestedListAndMapRoundTrips() {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("name", "TSP100IV");
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("title", "doc");
        map.put("positions", Arrays.asList(8, 16));
        map.put("printer", inner);
        map.put("count", 2);

        Map<String, Object> parsed = parser.parseMap(formatter.formatMap(map, 0));

        assertEquals("doc", parsed.get("title"));
        // The ints 8 and 16 come back as Doubles, so a list of Integers would not be equal here.
        assertEquals(Arrays.asList(8.0, 16.0), parsed.get("positions"));
        assertEquals("TSP100IV", ((Map<?, ?>) parsed.get("printer")).get("name"));
        assertEquals(2.0, parsed.get("count"));
    }

    @Test public void listOfMapsRoundTrips() {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("mac_address", "001162000001");
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("mac_address", "001162000002");

        List<Object> parsed = parser.parseList(formatter.formatList(Arrays.asList(a, b), 0));

        assertEquals(2, parsed.size());
        assertEquals("001162000002", ((Map<?, ?>) parsed.get(1)).get("mac_address"));
    }

    // A block after one that holds nested blocks, of either kind, gets its own value.
    @Test public void blocksAfterNestedBlocksRoundTrip() {
        // These hold only strings, so no number turns into a Double and whole structures can be
        // compared with equals. List.of and Map.of compare equal to the parsed lists and maps by
        // their contents.
        List<Object> list = List.of(List.of(List.of("1")), List.of("2"), List.of(Map.of("x", "a")), Map.of("name", "b"));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("rows", list.get(0));
        map.put("tail", list.get(1));
        map.put("list", list.get(2));
        map.put("printer", list.get(3));

        assertEquals(list, parser.parseList(formatter.formatList(list, 0)));
        assertEquals(map, parser.parseMap(formatter.formatMap(map, 0)));
    }

    @Test public void emptyListsAndBooleansRoundTrip() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("none", List.of());
        map.put("flags", List.of(true, false));
        map.put("enable", true);

        // Booleans stay Boolean and an empty list stays an empty list, so the whole map compares
        // equal.
        assertEquals(map, parser.parseMap(formatter.formatMap(map, 0)));
        // An empty top-level list round-trips as well, not only one nested in a map.
        assertEquals(List.of(), parser.parseList(formatter.formatList(List.of(), 0)));
    }
}
