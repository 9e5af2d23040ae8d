/*
 * Contract for checking a string's content; verify returns true when it is valid.
 */
package com.alvilin.verify;

public interface Verifier {

    /**
     * @return true if valid
     */
    public boolean verify(String content);
}
