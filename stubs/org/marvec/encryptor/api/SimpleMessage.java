// Stands in for the encryptor library.
package org.marvec.encryptor.api;

public class SimpleMessage implements Message {
    private final String payload;

    public SimpleMessage(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }
}
