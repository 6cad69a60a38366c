// Stands in for the encryptor library.
package org.marvec.encryptor.api;

import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;

public class EncryptionRequest extends Request {
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Message process() throws Exception {
        return new EncryptedMessage(run(Cipher.ENCRYPT_MODE, message.getBytes(StandardCharsets.UTF_8)));
    }
}
