/*
 * Blurs a bitmap by running a sliding box average over its pixels twice in each direction. doBlur
 * copies the pixels into an array, boxBlur averages each row into a temporary array and then each
 * column back, and the result is written back into the bitmap. Past the borders the edge pixels
 * are repeated through clamp.
 */
package com.obravia.tandablue.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊：水平、竖直方向各做两遍盒式模糊
 */
public class FastBlur {

    /**
     * @param canReuseInBitmap true时直接改写sentBitmap，否则在副本上模糊
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // Reuse happens only when allowed and the bitmap is mutable, since setPixels fails on an
        // immutable bitmap; the copy is always ARGB_8888.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pix, tmp, w, h, radius, 1, w);// 水平
            // Swapping len and lines and the two steps walks columns instead: each column has h
            // pixels spaced w apart.
            boxBlur(tmp, pix, h, w, radius, w, 1);// 竖直
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 沿一个方向的滑动窗口均值：每行len个像素，行与行相隔lineStep，行内相隔step
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            long a = 0, rr = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24; rr += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            // The window holds 2r+1 pixels; with r = 2 each output channel is the integer mean of
            // 5 pixels, rounded down.
            int n = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (int) ((a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n));
                // After writing pixel i the window slides one step, dropping the pixel at i-r and
                // adding the one at i+r+1, both clamped to the edge.
                int pOut = in[base + clamp(i - r, len) * step];
                int pIn = in[base + clamp(i + r + 1, len) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                rr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
