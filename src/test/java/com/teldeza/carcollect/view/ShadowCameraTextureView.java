// Stands in for the terminal's camera preview: Robolectric's TextureView never gets a surface, so
// here every TextureView shows one plain frame (640x480, the preview buffer CameraHelper asks for).
package com.teldeza.carcollect.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class ShadowCameraTextureView extends ShadowTextureView {
    /** False: the camera gives no picture (covered or broken), getBitmap() returns null. */
    public static boolean hasFrame = true;

    @Implementation
    protected Bitmap getBitmap() {
        if (!hasFrame) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return frame;
    }
}
