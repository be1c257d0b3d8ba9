package com.brilalor.datingapp.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Stack blur (Mario Klingemann's algorithm): each pixel becomes a triangle-weighted average of
 * the pixels within the radius, along rows and then along columns; edges repeat the border pixel.
 */
public class StackBlurManager {
    private static final int BLUR_RADIUS = 20;

    private StackBlurManager() {
    }

    /**
     * A Picasso transformation that blurs the loaded picture. The key (the image URL) names the
     * result in Picasso's cache.
     */
    public static Transformation newBlurTransformation(final String key) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                int width = source.getWidth();
                int height = source.getHeight();
                int[] pixels = new int[width * height];
                source.getPixels(pixels, 0, width, 0, 0, width, height);
                blur(pixels, width, height, BLUR_RADIUS);
                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                result.setPixels(pixels, 0, width, 0, 0, width, height);
                // Picasso requires the source to be recycled when another bitmap is returned.
                source.recycle();
                return result;
            }

            @Override
            public String key() {
                return "stackblur(" + BLUR_RADIUS + "):" + key;
            }
        };
    }

    /** Blurs ARGB pixels in place, all four channels. */
    static void blur(int[] pixels, int width, int height, int radius) {
        if (radius < 1 || width == 0 || height == 0) {
            return;
        }
        int max = Math.max(width, height);
        int[] in = new int[max];
        int[] out = new int[max];
        int[] stack = new int[2 * radius + 1];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, y * width, 1, width, radius, in, out, stack);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pixels, x, width, height, radius, in, out, stack);
        }
    }

    /**
     * Blurs the n pixels at offset, offset + stride, ... The stack holds the 2r+1 pixels of the
     * window; sumOut is the sum of its leaving half (weights falling), sumIn of its entering half.
     */
    private static void blurLine(int[] pixels, int offset, int stride, int n, int radius,
                                 int[] in, int[] out, int[] stack) {
        for (int i = 0; i < n; i++) {
            in[i] = pixels[offset + i * stride];
            out[i] = 0;
        }
        final int div = 2 * radius + 1;
        final int weight = (radius + 1) * (radius + 1);
        for (int shift = 0; shift < 32; shift += 8) {
            int sum = 0;
            int sumIn = 0;
            int sumOut = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = (in[Math.min(Math.max(i, 0), n - 1)] >>> shift) & 0xff;
                stack[i + radius] = p;
                sum += p * (radius + 1 - Math.abs(i));
                if (i > 0) {
                    sumIn += p;
                } else {
                    sumOut += p;
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < n; x++) {
                out[x] |= (sum / weight) << shift;
                sum -= sumOut;
                // The oldest pixel of the window leaves; the next one on the right enters.
                int start = (stackPointer + radius + 1) % div;
                sumOut -= stack[start];
                int p = (in[Math.min(x + radius + 1, n - 1)] >>> shift) & 0xff;
                stack[start] = p;
                sumIn += p;
                sum += sumIn;
                stackPointer = (stackPointer + 1) % div;
                sumOut += stack[stackPointer];
                sumIn -= stack[stackPointer];
            }
        }
        for (int i = 0; i < n; i++) {
            pixels[offset + i * stride] = out[i];
        }
    }
}
