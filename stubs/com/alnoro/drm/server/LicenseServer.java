// Stands in for the DRM licence server: it echoes what it was sent and always refuses a licence.
package com.alnoro.drm.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import javax.crypto.Cipher;

public class LicenseServer {
    private final KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    private final HttpServer server;

    public LicenseServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String getPublicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            final String[] path = exchange.getRequestURI().getPath().split("/");
            final ObjectMapper mapper = new ObjectMapper();
            final Map<String, Object> answer = mapper.readValue(crypt(Cipher.DECRYPT_MODE, exchange.getRequestBody().readAllBytes()), Map.class);
            answer.put("operation", path[path.length - 2]);
            answer.put("status", "refused");
            final byte[] body = crypt(Cipher.ENCRYPT_MODE, mapper.writeValueAsBytes(answer));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (GeneralSecurityException e) {
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }

    private byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(mode, keys.getPrivate());
        return cipher.doFinal(data);
    }
}
