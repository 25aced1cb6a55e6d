// Stand-in for Google Mobile Vision's CameraSource (a camera device, not to be had here). When
// started, it hands its detector the code that the system property "camera.code" names, as a
// camera pointed at that code would, from its own thread.
package com.google.android.gms.vision;

import android.content.Context;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;

public class CameraSource {
    private final Detector<Barcode> detector;

    private CameraSource(Detector<Barcode> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        final String code = System.getProperty("camera.code", "");
        if (!code.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SparseArray<Barcode> items = new SparseArray<>();
                    items.put(0, new Barcode(code));
                    detector.receiveFrame(items);
                }
            }).start();
        }
        return this;
    }

    public void stop() {
    }

    public void release() {
    }

    public static class Builder {
        private final Detector<Barcode> detector;

        public Builder(Context context, Detector<Barcode> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
