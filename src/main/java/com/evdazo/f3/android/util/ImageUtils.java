package com.evdazo.f3.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** Writes the bitmap to the path as a JPEG. */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		if (bitmap == null) {
			throw new IOException("no picture for " + path);
		}
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Decodes the picture file, sampled down by powers of two until it fits within maxWidth x
	 * maxHeight; null when the file is no picture.
	 */
	public static Bitmap decode(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For example, 3000x2000 into 800x800 gives sample 4 (750x500). A file that is no picture
		// leaves the size negative, so sample stays 1 and the second decode returns null.
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** A blurred copy of the picture: a quarter of its size, each pixel the mean of a 9x9 box. */
	public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
		// At least 1x1, so tiny pictures still blur.
		int w = Math.max(1, bitmap.getWidth() / 4);
		int h = Math.max(1, bitmap.getHeight() / 4);
		int[] pixels = new int[w * h];
		Bitmap.createScaledBitmap(bitmap, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
		// One pass along rows (step 1), then one along columns (step w). Two 9-pixel passes equal
		// a 9x9 box.
		pixels = blur(blur(pixels, w, h, 1, w), h, w, w, 1);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/** Box-blurs each of the lines of len pixels (step apart, lines lineStep apart) over 4 each side. */
	private static int[] blur(int[] in, int len, int lines, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				// Channels are A, R, G, B from the high byte down. Near the edges fewer pixels are
				// averaged: n runs from 5 to 9.
				int[] sum = new int[4];
				int n = 0;
				for (int k = Math.max(0, i - 4); k <= Math.min(len - 1, i + 4); k++, n++) {
					int c = in[l * lineStep + k * step];
					for (int b = 0; b < 4; b++) {
						sum[b] += (c >>> (24 - 8 * b)) & 0xff;
					}
				}
				out[l * lineStep + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
			}
		}
		return out;
	}
}
