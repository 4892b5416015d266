package com.melbelor.fotoeffects2.crop;

import java.io.Closeable;
import java.io.IOException;

public class Util {
	// The collage's 3:4 ratio.
	public static final int width = 600;
	public static final int height = 800;
	// The last crop output size asked for.
	public static int widthtmp;
	public static int heighttmp;

	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
