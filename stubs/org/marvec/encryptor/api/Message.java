// Stands in for the encryptor library.
package org.marvec.encryptor.api;

public interface Message {
}
