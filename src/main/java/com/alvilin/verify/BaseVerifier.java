/*
 * Default check that accepts any non-null string, empty included.
 */
package com.alvilin.verify;

public class BaseVerifier implements Verifier {

    protected final String verifyTag = "Verify";

    @Override
    public boolean verify(String value) {
        return value != null;
    }
}
