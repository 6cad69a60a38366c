/*
 * Asks a license server to verify or activate a release for this machine. Each call sends the
 * release id, serial number and a hardware id as a JSON map, encrypted with the given public key,
 * to a server URL built from the operation and release id. The reply is decrypted with the same
 * key. The hardware id comes from the "drm.hwid" system property or from the machine's network
 * adapter addresses.
 */
package com.alnoro.drm.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.marvec.encryptor.api.DecryptionRequest;
import org.marvec.encryptor.api.EncryptedMessage;
import org.marvec.encryptor.api.EncryptionRequest;
import org.marvec.encryptor.api.SimpleMessage;

public class DrmClient {
    private static final Logger log = Logger.getLogger(DrmClient.class.getName());

    /**
     * Returns the decrypted server reply. The reply is "" for a non-2xx status or an empty body,
     * and null if any step throws.
     */
    public static String verify(String releaseId, String publicKey, String serialNumber) {
        return sendServerCommand("verify", releaseId, publicKey, serialNumber);
    }

    /**
     * Same request path as verify, with "activate" as the URL operation segment.
     */
    public static String activate(String releaseId, String publicKey, String serialNumber) {
        return sendServerCommand("activate", releaseId, publicKey, serialNumber);
    }

    private static String sendServerCommand(String operation, String releaseId, String publicKey, String serialNumber) {
        try {
            // getHwId runs even when "drm.hwid" is set, because arguments are evaluated first, so
            // its SocketException still ends in the catch block below.
            String systemSerial = System.getProperty("drm.hwid", getHwId());

            Map<String, String> clientData = new HashMap<String, String>();
            clientData.put("releaseId", releaseId);
            clientData.put("serialNumber", serialNumber);
            clientData.put("systemSerial", systemSerial);

            final ObjectMapper mapper = new ObjectMapper();
            final String message = mapper.writeValueAsString(clientData);

            final EncryptionRequest er = new EncryptionRequest();
            er.setPublicKey(publicKey);
            er.setMessage(message);
            // The encrypted bytes become the raw POST body, and their length sets Content-Length.
            final byte[] encryptedRequest = ((EncryptedMessage) er.process()).getEncryptedPayload();

            // The URL takes the form base/operation/releaseId, with the base taken from the
            // "drm.server" system property.
            URL url = new URL(System.getProperty("drm.server", "http://localhost:8080/drm/rest/license") + "/" + operation + "/" + releaseId);

            byte[] response = null;
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(encryptedRequest.length));
                con.connect();
                con.getOutputStream().write(encryptedRequest);
                con.getOutputStream().flush();
                con.getOutputStream().close();

                byte[] buffer = new byte[10 * 1024];
                // The stream is obtained before the status code is checked.
                InputStream is = con.getInputStream();
                if (con.getResponseCode() / 100 != 2) {
                    return "";
                }
                int cnt = 0;
                int read = 0;
                // Each read appends at offset cnt into the remaining space, so cnt ends as the
                // total byte count once the stream returns -1.
                while (read != -1) {
                    read = is.read(buffer, cnt, buffer.length - cnt);
                    if (read != -1) {
                        cnt += read;
                    }
                }
                if (cnt == 0) {
                    return "";
                }
                // Trims the buffer to exactly the bytes received before they are decrypted.
                response = Arrays.copyOf(buffer, cnt);
                is.close();
            } finally {
                // Runs on the early returns above as well, so the connection is always released.
                if (con != null) {
                    con.disconnect();
                }
            }

            DecryptionRequest dr = new DecryptionRequest();
            dr.setPublicKey(publicKey);
            dr.setMessage(response);

            return ((SimpleMessage) dr.process()).getPayload();
        } catch (Throwable t) {
            log.log(Level.SEVERE, t.getMessage(), t);
            return null;
        }
    }

    /**
     * Formats each adapter's hardware address as uppercase hex bytes joined by hyphens, e.g. bytes
     * 0x0A, 0x1B give "0A-1B".
     */
    static String getHwId() throws SocketException {
        Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
        List<String> macAddresses = new ArrayList<String>();
        while (nis.hasMoreElements()) {
            NetworkInterface ni = nis.nextElement();
            byte[] mac = ni.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < mac.length; k++) {
                    sb.append(String.format("%02X%s", mac[k], (k < mac.length - 1) ? "-" : ""));
                }
                macAddresses.add(sb.toString());
            }
        }
        // Sorting makes the chosen address independent of enumeration order; the lexicographically
        // smallest one is returned.
        Collections.sort(macAddresses);
        // Adapters without a hardware address are skipped, so "UNKNOWN" is returned when none has
        // one.
        if (macAddresses.size() == 0) {
            return "UNKNOWN";
        }
        return macAddresses.get(0);
    }
}
