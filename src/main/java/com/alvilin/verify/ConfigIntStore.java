package com.alvilin.verify;

import android.util.Log;

/**
 * Accepts a value that parses as an int.
 */
public final class ConfigIntStore extends BaseVerifier {

    @Override
    public final boolean verify(String value) {
        if (super.verify(value)) {
            try {
                Integer.parseInt(value.trim());
                return true;
            } catch (NumberFormatException e) {
                // logged below
            }
        }
        Log.d(verifyTag, "IntVerify  error  value = " + value);
        return false;
    }
}
