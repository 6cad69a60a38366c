// Stands in for the encryptor library.
package org.marvec.encryptor.api;

public class EncryptedMessage implements Message {
    private final byte[] encryptedPayload;

    public EncryptedMessage(byte[] encryptedPayload) {
        this.encryptedPayload = encryptedPayload;
    }

    public byte[] getEncryptedPayload() {
        return encryptedPayload;
    }
}
