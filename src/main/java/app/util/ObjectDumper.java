/*
 * Turns arbitrary objects into log text through one shared, stateless Formatter. formatValue
 * dispatches on the runtime type: strings pass through, Bytes become hex, and maps, collections
 * and arrays are bracketed, with each element formatted again by formatValue. Anything else falls
 * back to String.valueOf. toFieldMap reflectively collects an object's instance fields into a map
 * that formatMap can print.
 */
package app.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.ArraysKt;

public final class ObjectDumper {
    public static final Formatter instance = new Formatter();

    public static final class Formatter {
        /**
         * The index is compared with size minus one so that no separator follows the last item:
         * three items print as "[a, b, c]", and an empty collection prints as "[]".
         */
        public final String formatCollection(Collection<?> collection) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            int i = 0;
            for (Object item : collection) {
                sb.append(formatValue(item));
                if (i != collection.size() - 1) {
                    sb.append(", ");
                }
                i++;
            }
            sb.append("]");
            return sb.toString();
        }

        /**
         * Entries print as "key : value" in the map's iteration order, e.g. "[a : 1, b : 2]".
         */
        public final String formatMap(Map<?, ?> map) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            int i = 0;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                sb.append(formatValue(key) + " : " + formatValue(value));
                if (i != map.size() - 1) {
                    sb.append(", ");
                }
                i++;
            }
            sb.append("]");
            return sb.toString();
        }

        /**
         * null matches no instanceof test and prints as "null". An exception thrown at this level,
         * such as one thrown while iterating, turns the whole result into "Unknown". An element
         * that fails on its own becomes "Unknown" only in its slot, because each nested call has
         * its own catch.
         */
        public final String formatValue(Object obj) {
            Collection<?> collection;
            try {
                if (obj instanceof String) {
                    return (String) obj;
                }
                if (obj instanceof Byte) {
                    // %X prints a negative Byte as its unsigned value, so -1 gives "FF" and 10
                    // gives "0A".
                    return String.format("%02X", obj);
                } else if (obj instanceof Map) {
                    return formatMap((Map<?, ?>) obj);
                } else {
                    if (obj instanceof Object[]) {
                        collection = ArraysKt.toList((Object[]) obj);
                    } else if (obj instanceof int[]) {
                        collection = ArraysKt.toList((int[]) obj);
                    } else if (obj instanceof double[]) {
                        collection = ArraysKt.toList((double[]) obj);
                    } else if (obj instanceof float[]) {
                        collection = ArraysKt.toList((float[]) obj);
                    } else if (obj instanceof char[]) {
                        collection = ArraysKt.toList((char[]) obj);
                    } else if (obj instanceof boolean[]) {
                        collection = ArraysKt.toList((boolean[]) obj);
                    } else if (obj instanceof long[]) {
                        collection = ArraysKt.toList((long[]) obj);
                    } else if (obj instanceof short[]) {
                        collection = ArraysKt.toList((short[]) obj);
                    } else if (obj instanceof byte[]) {
                        collection = ArraysKt.toList((byte[]) obj);
                    } else if (!(obj instanceof Collection)) {
                        return String.valueOf(obj);
                    } else {
                        collection = (Collection<?>) obj;
                    }
                    return formatCollection(collection);
                }
            } catch (Exception unused) {
                return "Unknown";
            }
        }

        /**
         * Reads only fields declared on the object's own class, not inherited ones, and skips
         * static fields. setAccessible makes private fields readable. A reflection failure, or a
         * null object, is rethrown unchanged through rethrow and is not wrapped.
         */
        public final Map<String, Object> toFieldMap(Object obj) {
            try {
                Map<String, Object> fields = new LinkedHashMap<>();
                for (Field field : obj.getClass().getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.put(field.getName(), field.get(obj));
                    }
                }
                return fields;
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast is erased, so the original throwable is thrown as is; the RuntimeException
            // return type only lets callers write throw rethrow(...).
            throw (T) thrown;
        }
    }
}
