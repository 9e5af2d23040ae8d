package com.alvilin.common.qrcode;

/**
 * A QR code could not be drawn.
 */
public class QrCodeException extends Exception {

    public QrCodeException(String message) {
        super(message);
    }
}
