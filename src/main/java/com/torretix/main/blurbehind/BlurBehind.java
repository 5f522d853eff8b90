package com.torretix.main.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Blurred snapshot of one screen used as the window background of the next one.
 * {@link #execute} grabs the current activity's window, blurs it on a worker thread and reports on
 * the UI thread; the next activity then calls {@link #setBackground}, after setting the alpha and
 * the tint with {@link #withAlpha} and {@link #withFilterColor}.
 */
public class BlurBehind {

    /** The snapshot is shrunk by this factor before blurring: faster, and smoother. */
    private static final int SCALE_FACTOR = 4;
    private static final int BLUR_RADIUS = 6;

    private static BlurBehind blurBehind;

    /** The last blurred snapshot; written by the worker before it posts the report. */
    private Bitmap mBlurred;
    private int mAlpha = 255;
    private int mFilterColor;

    public static synchronized BlurBehind getInstance() {
        if (blurBehind == null) {
            blurBehind = new BlurBehind();
        }
        return blurBehind;
    }

    /**
     * Must be called on the UI thread.
     */
    public void execute(Activity activity, final OnBlurCompleteListener onBlurCompleteListener) {
        View decorView = activity.getWindow().getDecorView();
        final Bitmap snapshot = Bitmap.createBitmap(decorView.getWidth() / SCALE_FACTOR,
                decorView.getHeight() / SCALE_FACTOR, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        canvas.scale(1.0F / SCALE_FACTOR, 1.0F / SCALE_FACTOR);
        decorView.draw(canvas);

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                mBlurred = blur(snapshot, BLUR_RADIUS);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onBlurCompleteListener.onBlurComplete();
                    }
                });
            }
        }).start();
    }

    public BlurBehind withAlpha(int alpha) {
        this.mAlpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        this.mFilterColor = filterColor;
        return this;
    }

    /**
     * Puts the blurred snapshot, tinted with the filter colour, behind this activity's content.
     * Does nothing when no snapshot was made; the snapshot is kept until the next {@link #execute},
     * so a re-created activity gets it again. The activity needs a translucent window for the
     * snapshot to stand in for the screen below.
     */
    public void setBackground(Activity activity) {
        if (mBlurred == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), mBlurred);
        drawable.setAlpha(mAlpha);
        drawable.setColorFilter(mFilterColor, PorterDuff.Mode.DST_ATOP);
        activity.getWindow().setBackgroundDrawable(drawable);
    }

    /**
     * Box blur, one horizontal and one vertical pass, each run twice (close to a Gaussian).
     */
    private static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along rows (horizontal) or
     * columns, clamping at the edges.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[base + clamp(i - radius, length) * step];
                int entering = in[base + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
