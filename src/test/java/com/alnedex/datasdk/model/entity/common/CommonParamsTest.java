/*
 * Checks CommonParams' request maps. The flow map carries the app's productId, platform "android"
 * and uid along with its own arguments, and the relevant-news map carries its own arguments.
 * putParam always writes required keys, null as "", but writes optional ones only with a non-empty
 * value.
 */
package com.alnedex.datasdk.model.entity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alnedex.testing.TestServer;
import com.module.base.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request parameters: common ones from the app's start, request ones, putParam's rule. */
@RunWith(RobolectricTestRunner.class)
public class CommonParamsTest {

    /**
     * The singleton shared with the running app, so its uid is the one the app holds.
     */
    private final CommonParams common = CommonParams.getInstance();

    @BeforeClass
    public static void startServer() {
        TestServer.start(); // the first Application of the JVM fixes the host for all tests
    }

    @Test
    public void requestParamsCarryCommonOnesAndHexTypeMasks() {
        // Arguments map to content_type 1, link_type 0x8000, display 0x1000 and operation 3. Masks
        // go out as "0x" plus 8 hex digits (1 becomes 0x00000001); count and operation go out as
        // decimal.
        Map<String, String> flow = common.buildFlowParams("0x010100", 10, 1, 0x8000, 0x1000, 3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.product_id), flow.get("productId"));
        assertEquals("android", flow.get("platform"));
        assertEquals(common.getUid(), flow.get("uid"));
        assertEquals("0x010100", flow.get("scenario"));
        assertEquals("10", flow.get("count"));
        assertEquals("0x00000001", flow.get("content_type"));
        assertEquals("0x00008000", flow.get("link_type"));
        assertEquals("0x00001000", flow.get("display"));
        assertEquals("3", flow.get("operation"));

        // Link type 2 is padded the same way (0x00000002), while count 5 and order_by 1 stay
        // decimal.
        Map<String, String> relevant = common.buildRelevantParams("1001", "0x010100", 2, 5, 1);
        assertEquals("1001", relevant.get("content_id"));
        assertEquals("0x00000002", relevant.get("link_type"));
        assertEquals("5", relevant.get("count"));
        assertEquals("1", relevant.get("order_by"));
    }

    @Test
    public void requiredParamsAreAlwaysSentOptionalOnesOnlyWithValue() {
        Map<String, String> params = new HashMap<>();
        // A required null becomes "". Optional "" and null are left out, and optional "x" is kept.
        CommonParams.putParam(params, "required", null, true);
        CommonParams.putParam(params, "empty", "", false);
        CommonParams.putParam(params, "missing", null, false);
        CommonParams.putParam(params, "given", "x", false);
        assertEquals("", params.get("required"));
        assertEquals("x", params.get("given"));
        assertFalse(params.containsKey("empty") || params.containsKey("missing"));

        // A null commId is still sent, as "", so it counts as required. A null refId is left out,
        // and page 2 goes out as currPage "2".
        Map<String, String> child = common.buildChildCommentParams(null, 2, 10, null);
        assertEquals("", child.get("commId"));
        assertEquals("2", child.get("currPage"));
        assertFalse(child.containsKey("refId"));
    }
}
