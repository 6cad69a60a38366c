// Stands in for the encryptor library.
package org.marvec.encryptor.api;

import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;

public class DecryptionRequest extends Request {
    private byte[] message;

    public void setMessage(byte[] message) {
        this.message = message;
    }

    @Override
    public Message process() throws Exception {
        return new SimpleMessage(new String(run(Cipher.DECRYPT_MODE, message), StandardCharsets.UTF_8));
    }
}
