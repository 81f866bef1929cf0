/*
 * Turns a flat JSON object of cross-marketing entries into a CrossMarketingResponse holding twelve
 * CrossMarketingEntity slots. The input is wrapped so that the inherited isStreamEmpty check can
 * peek at one byte and give it back before a JsonReader decodes the rest as UTF-8. Each key names
 * a field and a slot number from 0 to 11. String values are copied into the matching slot through
 * its setter, and every other key or value type is skipped. After the closing brace, all twelve
 * slots are listed in slot order, whether filled or not. Any exception ends parsing with a logged
 * message and a null result.
 */
package com.dorromex.gamesforkids.coloring.princess.apicall;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.util.ArrayList;

/**
 * Inherits only isStreamEmpty from Parser. All work happens in the static parse, so no instance is
 * needed and no state is kept between calls.
 */
public class CrossMarketingParser extends Parser {
    /**
     * Key names for slot 0. Each slot uses four keys that differ only in the trailing number. Keys
     * match only by exact, case-sensitive equals, so "Cross_img_0" or "cross_img_00" is skipped.
     */
    private static final String ATTR_CROSS_IMG_0 = "cross_img_0";
    private static final String ATTR_CROSS_PACKAGE_0 = "cross_package_0";
    private static final String ATTR_CROSS_URL_0 = "cross_url_0";
    private static final String ATTR_CROSS_NAME_0 = "cross_name_0";

    private static final String ATTR_CROSS_IMG_1 = "cross_img_1";
    private static final String ATTR_CROSS_PACKAGE_1 = "cross_package_1";
    private static final String ATTR_CROSS_URL_1 = "cross_url_1";
    private static final String ATTR_CROSS_NAME_1 = "cross_name_1";

    private static final String ATTR_CROSS_IMG_2 = "cross_img_2";
    private static final String ATTR_CROSS_PACKAGE_2 = "cross_package_2";
    private static final String ATTR_CROSS_URL_2 = "cross_url_2";
    private static final String ATTR_CROSS_NAME_2 = "cross_name_2";

    private static final String ATTR_CROSS_IMG_3 = "cross_img_3";
    private static final String ATTR_CROSS_PACKAGE_3 = "cross_package_3";
    private static final String ATTR_CROSS_URL_3 = "cross_url_3";
    private static final String ATTR_CROSS_NAME_3 = "cross_name_3";

    private static final String ATTR_CROSS_IMG_4 = "cross_img_4";
    private static final String ATTR_CROSS_PACKAGE_4 = "cross_package_4";
    private static final String ATTR_CROSS_URL_4 = "cross_url_4";
    private static final String ATTR_CROSS_NAME_4 = "cross_name_4";

    private static final String ATTR_CROSS_IMG_5 = "cross_img_5";
    private static final String ATTR_CROSS_PACKAGE_5 = "cross_package_5";
    private static final String ATTR_CROSS_URL_5 = "cross_url_5";
    private static final String ATTR_CROSS_NAME_5 = "cross_name_5";

    private static final String ATTR_CROSS_IMG_6 = "cross_img_6";
    private static final String ATTR_CROSS_PACKAGE_6 = "cross_package_6";
    private static final String ATTR_CROSS_URL_6 = "cross_url_6";
    private static final String ATTR_CROSS_NAME_6 = "cross_name_6";

    private static final String ATTR_CROSS_IMG_7 = "cross_img_7";
    private static final String ATTR_CROSS_PACKAGE_7 = "cross_package_7";
    private static final String ATTR_CROSS_URL_7 = "cross_url_7";
    private static final String ATTR_CROSS_NAME_7 = "cross_name_7";

    private static final String ATTR_CROSS_IMG_8 = "cross_img_8";
    private static final String ATTR_CROSS_PACKAGE_8 = "cross_package_8";
    private static final String ATTR_CROSS_URL_8 = "cross_url_8";
    private static final String ATTR_CROSS_NAME_8 = "cross_name_8";

    private static final String ATTR_CROSS_IMG_9 = "cross_img_9";
    private static final String ATTR_CROSS_PACKAGE_9 = "cross_package_9";
    private static final String ATTR_CROSS_URL_9 = "cross_url_9";
    private static final String ATTR_CROSS_NAME_9 = "cross_name_9";

    /**
     * Slot numbers stop at 11, so a key such as "cross_img_12" matches no constant and its value
     * is skipped.
     */
    private static final String ATTR_CROSS_IMG_10 = "cross_img_10";
    private static final String ATTR_CROSS_PACKAGE_10 = "cross_package_10";
    private static final String ATTR_CROSS_URL_10 = "cross_url_10";
    private static final String ATTR_CROSS_NAME_10="cross_name_10";

    private static final String ATTR_CROSS_IMG_11 = "cross_img_11";
    private static final String ATTR_CROSS_PACKAGE_11 = "cross_package_11";
    private static final String ATTR_CROSS_URL_11 = "cross_url_11";
    private static final String ATTR_CROSS_NAME_11="cross_name_11";

    /**
     * Returns one of three shapes. It returns a response with a twelve-entry list when the stream
     * holds a JSON object. It returns a response whose list is still null when the stream is empty
     * or its first token is not an object. It returns null when any exception is thrown while
     * reading, because the catch below takes IOException like every other exception.
     */
    public static CrossMarketingResponse parse(InputStream jsonStream)
            throws IOException {
        // Created before the try so that the empty and non-object paths can return it untouched,
        // with its entity list at the null default.
        CrossMarketingResponse response = new CrossMarketingResponse();
        try {
            // The pushback wrapper must sit between the raw stream and the reader. isStreamEmpty
            // consumes one byte, and the reader still sees the opening brace only because that
            // byte is unread.
            PushbackInputStream pis = new PushbackInputStream(jsonStream);
            // True only for a stream with no bytes at all. Whitespace-only input is not empty
            // here; it instead fails inside the reader and gives a null result.
            if (isStreamEmpty(pis)) {
                return response;
            }

            JsonReader reader;
            // Bytes are always decoded as UTF-8 here.
            reader = new JsonReader(new InputStreamReader(pis, "UTF-8"));

            // Any other first token leaves the list null and the rest of the stream unread. Input
            // the reader cannot parse makes peek throw into the catch.
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {

                reader.beginObject();
                // Filled only after the whole object has been read, so a list is never built from
                // a half-read object.
                ArrayList<CrossMarketingEntity> list = new ArrayList<>();

                // One entity per slot, created up front so that keys may arrive in any order and
                // still land in the right slot. A slot with no keys stays a freshly constructed
                // entity.
                CrossMarketingEntity entity0 = new CrossMarketingEntity();
                CrossMarketingEntity entity1 = new CrossMarketingEntity();
                CrossMarketingEntity entity2 = new CrossMarketingEntity();
                CrossMarketingEntity entity3 = new CrossMarketingEntity();
                CrossMarketingEntity entity4 = new CrossMarketingEntity();
                CrossMarketingEntity entity5 = new CrossMarketingEntity();
                CrossMarketingEntity entity6 = new CrossMarketingEntity();
                CrossMarketingEntity entity7 = new CrossMarketingEntity();
                CrossMarketingEntity entity8 = new CrossMarketingEntity();
                CrossMarketingEntity entity9 = new CrossMarketingEntity();
                CrossMarketingEntity entity10 = new CrossMarketingEntity();
                CrossMarketingEntity entity11 = new CrossMarketingEntity();


                // Values that are not strings fall through to skipValue()
                while (reader.hasNext()) {

                    // nextName must be called before any peek in the branches below, so that those
                    // peeks see the value token and not the name.
                    String name = reader.nextName();
                    // Each branch needs both the key to match and the value to be a string. With
                    // "cross_img_0": 5, the name test passes but the type test fails. No later key
                    // equals the name, so the chain ends in skipValue, and the slot keeps whatever
                    // icon URL it already had.
                    if (name.equals(ATTR_CROSS_IMG_0)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        // A repeated key calls the setter again, so with two "cross_img_0" entries
                        // the later string is passed last.
                        entity0.setIconUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_PACKAGE_0)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity0.setPackageName(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_URL_0)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity0.setStoreUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_NAME_0)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        // The four keys of a slot may come in any order or not at all, since slots
                        // are only collected after the loop ends.
                        entity0.setName(reader.nextString());
                    }

                    else if (name.equals(ATTR_CROSS_IMG_1)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        // Slot 1 follows the same four-key pattern as slot 0, and so do slots 2
                        // through 11 below. Only the key constants and the target entity change.
                        entity1.setIconUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_PACKAGE_1)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity1.setPackageName(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_URL_1)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity1.setStoreUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_NAME_1)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity1.setName(reader.nextString());
                    }

                    else if (name.equals(ATTR_CROSS_IMG_2)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity2.setIconUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_PACKAGE_2)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity2.setPackageName(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_URL_2)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity2.setStoreUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_NAME_2)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity2.setName(reader.nextString());
                    }

                    else if (name.equals(ATTR_CROSS_IMG_3)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity3.setIconUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_PACKAGE_3)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity3.setPackageName(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_URL_3)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity3.setStoreUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_NAME_3)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity3.setName(reader.nextString());
                    }

                    else if (name.equals(ATTR_CROSS_IMG_4)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        // Slots are independent. Filling slot 4 while slot 3 has no keys still
                        // leaves slot 3 in the list, so list positions always equal slot numbers.
                        entity4.setIconUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_PACKAGE_4)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity4.setPackageName(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_URL_4)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity4.setStoreUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_NAME_4)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity4.setName(reader.nextString());
                    }

                    else if (name.equals(ATTR_CROSS_IMG_5)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity5.setIconUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_PACKAGE_5)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity5.setPackageName(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_URL_5)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity5.setStoreUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_NAME_5)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity5.setName(reader.nextString());
                    }

                    else if (name.equals(ATTR_CROSS_IMG_6)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity6.setIconUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_PACKAGE_6)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity6.setPackageName(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_URL_6)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity6.setStoreUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_NAME_6)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity6.setName(reader.nextString());
                    }

                    else if (name.equals(ATTR_CROSS_IMG_7)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity7.setIconUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_PACKAGE_7)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity7.setPackageName(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_URL_7)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity7.setStoreUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_NAME_7)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity7.setName(reader.nextString());
                    }

                    else if (name.equals(ATTR_CROSS_IMG_8)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity8.setIconUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_PACKAGE_8)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity8.setPackageName(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_URL_8)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity8.setStoreUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_NAME_8)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity8.setName(reader.nextString());
                    }

                    else if (name.equals(ATTR_CROSS_IMG_9)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity9.setIconUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_PACKAGE_9)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity9.setPackageName(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_URL_9)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity9.setStoreUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_NAME_9)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity9.setName(reader.nextString());
                    }

                    else if (name.equals(ATTR_CROSS_IMG_10)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity10.setIconUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_PACKAGE_10)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity10.setPackageName(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_URL_10)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity10.setStoreUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_NAME_10)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity10.setName(reader.nextString());
                    }

                    else if (name.equals(ATTR_CROSS_IMG_11)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity11.setIconUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_PACKAGE_11)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity11.setPackageName(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_URL_11)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        entity11.setStoreUrl(reader.nextString());
                    } else if (name.equals(ATTR_CROSS_NAME_11)
                            && reader.peek() != JsonToken.NULL
                            && reader.peek() == JsonToken.STRING) {
                        // Last key tested. A name that gets past here matched no key with a string
                        // value.
                        entity11.setName(reader.nextString());
                    }

                    else {
                        // Consumes the whole value, including nested objects or arrays and JSON
                        // null, so the reader is positioned at the next name. Without it, the
                        // following nextName would fail on the unread value.
                        reader.skipValue();
                    }

                    }
                // Closes the top-level object. Anything after the closing brace is never read.
                reader.endObject();
                // All twelve slots are added in slot order even when empty, so callers can rely on
                // size 12 and on index equal to slot number, but they must check each entity's
                // fields themselves. For example, {"cross_name_3":"b"} yields twelve entities
                // where only index 3 has a name.
                list.add(entity0);
                list.add(entity1);
                list.add(entity2);
                list.add(entity3);
                list.add(entity4);
                list.add(entity5);
                list.add(entity6);
                list.add(entity7);
                list.add(entity8);
                list.add(entity9);
                list.add(entity10);
                list.add(entity11);
                // Reached only after the whole object parsed, so a response that carries a list
                // always has all twelve entries.
                response.setEntityList(list);
            }
        } catch (Exception ex) {
            // Logs only the exception's toString under a fixed tag; the stack trace is not
            // recorded.
            Log.e("TAG", ex.toString());
            // Discards the partly built response, so callers get null rather than a response with
            // its error flag set.
            response = null;
        }
        // Single exit for the object, non-object and failure paths; the early return above covers
        // the empty stream.
        return response;
    }
}
