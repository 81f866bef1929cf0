/*
 * Feeds JSON strings as UTF-8 streams to CrossMarketingParser.parse and checks the entity list in
 * the response. Keys cross_img_N, cross_package_N, cross_url_N and cross_name_N fill the entity at
 * slot N. Unknown keys are skipped, and bad input gives a null list or a null response.
 */
package com.dorromex.gamesforkids.coloring.princess.apicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorromex.gamesforkids.coloring.princess.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrossMarketingParserTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    private static CrossMarketingResponse parse(String json) throws IOException {
        return CrossMarketingParser.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void fullObjectGivesTwelveEntitiesInSlotOrder() throws IOException {
        List<CrossMarketingEntity> list = parse("{\"cross_img_0\":\"i0\",\"cross_package_0\":\"p0\","
                + "\"cross_url_0\":\"u0\",\"cross_name_0\":\"n0\",\"other\":{\"a\":[1]},\"cross_name_11\":\"n11\"}")
                .getEntityList();
        // Only slots 0 and 11 are named, yet the list has twelve entries, slots 0 to 11, and the
        // nested other object is skipped.
        assertEquals(12, list.size());
        CrossMarketingEntity first = list.get(0);
        assertEquals("i0 p0 u0 n0", first.getIconUrl() + " " + first.getPackageName() + " "
                + first.getStoreUrl() + " " + first.getName());
        assertEquals("n11", list.get(11).getName());
        // Slot 5 had no keys, so its entity is present with null fields.
        assertNull(list.get(5).getName());
    }

    @Test
    public void emptyBodyOrNonObjectGivesNullList() throws IOException {
        // An empty body and a top-level array both give a response with a null list, not a null
        // response.
        assertNull(parse("").getEntityList());
        assertNull(parse("[{\"cross_name_0\":\"n0\"}]").getEntityList());
    }

    @Test
    public void malformedJsonGivesNull() throws IOException {
        // An unterminated object makes parse return null itself rather than throw.
        assertNull(parse("{\"cross_name_0\":\"n0\""));
    }

    @Test
    public void valuesThatAreNotStringsAreSkipped() throws IOException {
        // The later duplicate cross_name_0 with value 5 does not replace "n0". The null, boolean
        // and array values leave their fields null. Parsing still reaches cross_name_1.
        List<CrossMarketingEntity> list = parse("{\"cross_name_0\":\"n0\",\"cross_name_0\":5,\"cross_url_0\":null,"
                + "\"cross_package_0\":true,\"cross_img_0\":[\"i0\"],\"cross_name_1\":\"n1\"}").getEntityList();
        CrossMarketingEntity first = list.get(0);
        assertEquals("n0", first.getName());
        assertNull(first.getStoreUrl());
        assertNull(first.getPackageName());
        assertNull(first.getIconUrl());
        assertEquals("n1", list.get(1).getName());
    }
}
