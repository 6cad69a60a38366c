/*
 * Tests DrmClient's verify and activate against one LicenseServer that all tests share, started on
 * a free local port. Before each test, the drm.server and drm.hwid properties are set again.
 * assertAnswer parses the JSON reply and expects the sent fields back, plus the operation name and
 * status refused.
 */
package com.alnoro.drm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnoro.drm.server.LicenseServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

public class DrmClientTest {
    private static LicenseServer server;

    @Before
    public void pointAtServer() throws Exception {
        // @Before runs before every test, so the server is created on the first call only and
        // reused after that.
        if (server == null) {
            server = new LicenseServer(0);
        }
        // These are set again before every test because failuresGiveNull points drm.server at a
        // stopped server and machineIdFallsBackToHwId clears drm.hwid.
        System.setProperty("drm.server", server.getUrl());
        System.setProperty("drm.hwid", "HW-1");
    }

    private static void assertAnswer(String operation, String systemSerial, String answer) throws Exception {
        // Map equality needs exactly these six keys; only operation and systemSerial change
        // between tests.
        assertEquals(Map.of("operation", operation, "releaseId", "R1", "serialNumber", "S1", "systemSerial", systemSerial, "status", "refused"),
                new ObjectMapper().readValue(answer, Map.class));
    }

    @Test
    public void verify() throws Exception {
        assertAnswer("verify", "HW-1", DrmClient.verify("R1", server.getPublicKey(), "S1"));
    }

    @Test
    public void activate() throws Exception {
        assertAnswer("activate", "HW-1", DrmClient.activate("R1", server.getPublicKey(), "S1"));
    }

    @Test
    public void machineIdFallsBackToHwId() throws Exception {
        System.clearProperty("drm.hwid");
        final String hwId = DrmClient.getHwId();
        // The ID is either uppercase hex pairs joined by hyphens, such as 0A-1B-2C, or UNKNOWN.
        assertEquals(true, hwId.matches("([0-9A-F]{2}-)*[0-9A-F]{2}|UNKNOWN"));
        assertAnswer("verify", hwId, DrmClient.verify("R1", server.getPublicKey(), "S1"));
    }

    @Test
    public void failuresGiveNull() throws Exception {
        assertNull(DrmClient.verify("R1", "not a key", "S1"));
        final LicenseServer stopped = new LicenseServer(0);
        stopped.stop();
        System.setProperty("drm.server", stopped.getUrl());
        assertNull(DrmClient.activate("R1", stopped.getPublicKey(), "S1"));
    }
}
