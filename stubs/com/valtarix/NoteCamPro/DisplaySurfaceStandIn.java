/*
 * Backs each SurfaceView's holder with two bitmaps, made on the first pre-draw at which the view
 * has a non-zero size. Drawing then works under Robolectric, and frame() can copy out the last
 * frame posted.
 */
package com.valtarix.NoteCamPro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the display's surfaces under Robolectric, which gives a SurfaceView a holder with
 * no surface. Here a SurfaceView gets a double-buffered surface of its own size once it is laid
 * out; its callbacks hear surfaceCreated and surfaceChanged as on a device; lockCanvas waits for
 * the next 60 Hz frame and draws into a bitmap; the last posted frame stays readable.
 */
@Implements(SurfaceView.class)
public class DisplaySurfaceStandIn extends ShadowSurfaceView {
    @RealObject SurfaceView view;
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        view.getViewTreeObserver().addOnPreDrawListener(() -> {
            holder.create(view.getWidth(), view.getHeight());
            return true;
        });
    }

    /** The last frame posted to this view's surface, or null before the surface exists. */
    public Bitmap frame() {
        synchronized (holder) {
            return holder.front == null ? null : holder.front.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    static final class BitmapSurfaceHolder implements SurfaceHolder {
        private final Set<Callback> callbacks = new CopyOnWriteArraySet<>();
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return front != null;
            }
        };
        private Bitmap front;
        private Bitmap back;

        void create(int width, int height) {
            if (front != null || width == 0 || height == 0) {
                return;
            }
            synchronized (this) {
                front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            for (Callback callback : callbacks) {
                callback.surfaceCreated(this);
                callback.surfaceChanged(this, PixelFormat.TRANSLUCENT, width, height);
            }
        }

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        /**
         * These setters are ignored here, unlike Android, where setFixedSize resizes the surface.
         * surfaceDestroyed is never sent to callbacks, because the surface is never torn down.
         */
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Surface getSurface() { return front == null ? null : surface; }
        @Override public Rect getSurfaceFrame() { return front == null ? new Rect() : new Rect(0, 0, front.getWidth(), front.getHeight()); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }

        @Override
        public Canvas lockCanvas() {
            if (back == null) {
                return null;
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return new Canvas(back);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            Bitmap posted = back;
            back = front;
            front = posted;
        }
    }
}
