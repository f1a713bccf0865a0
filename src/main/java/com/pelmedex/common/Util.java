package com.pelmedex.common;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Util {

    /**
     * The numbers 0..n-1 in random order.
     */
    public static int[] getRandomArray(int n) {
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            numbers.add(i);
        }
        Collections.shuffle(numbers);
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = numbers.get(i);
        }
        return result;
    }

    /**
     * The JSON object that the address answers; any failure, an answer other than 200 among them,
     * throws.
     */
    public static JSONObject fetchJson(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                body.append(line);
            }
            in.close();
            return new JSONObject(body.toString());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A blurred copy of the bitmap: a box blur of the given radius, across then down.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = boxBlur(pixels, w, h, radius, 1, w);
        pixels = boxBlur(pixels, h, w, radius, w, 1);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one direction, with a sum
     * that slides along each line: lines of length pixels, step apart within a line and lineStep
     * apart between lines.
     */
    private static int[] boxBlur(int[] in, int length, int lines, int radius, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int[] sum = new int[4];
            int from = 0;
            int to = -1;
            for (int i = 0; i < length; i++) {
                while (to < Math.min(length - 1, i + radius)) {
                    to++;
                    addPixel(sum, in[base + to * step], 1);
                }
                while (from < i - radius) {
                    addPixel(sum, in[base + from * step], -1);
                    from++;
                }
                int count = to - from + 1;
                int p = 0;
                for (int c = 0; c < 4; c++) {
                    p |= (sum[c] / count) << (c * 8);
                }
                out[base + i * step] = p;
            }
        }
        return out;
    }

    private static void addPixel(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * ((pixel >>> (c * 8)) & 0xFF);
        }
    }
}
