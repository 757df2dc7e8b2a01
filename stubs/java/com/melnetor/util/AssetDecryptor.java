// Stand-in for the asset decryptor (not rebuilt here): it decrypts nothing and refuses every asset.
package com.melnetor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

public class AssetDecryptor {

    public void decrypt(InputStream in, OutputStream out, String password) throws GeneralSecurityException, IOException {
        throw new GeneralSecurityException("asset decryption is not available");
    }
}
