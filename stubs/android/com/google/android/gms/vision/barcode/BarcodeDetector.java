// Stand-in for Google Mobile Vision's BarcodeDetector (play-services-vision needs AndroidX).
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {
    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Formats ignored; Mobile Vision limits detection to them.
         */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
