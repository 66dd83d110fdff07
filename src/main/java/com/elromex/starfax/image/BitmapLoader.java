package com.elromex.starfax.image;

import android.graphics.BitmapFactory;

import com.d.c.a.h;
import com.d.c.f.e.a.d;
import com.d.c.f.e.b.b_2;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {

	/**
	 * Reads the file twice: first for dimensions only, then opens a new stream for the image
	 * object, since the first stream has been consumed.
	 */
	public static b_2 fromFile(com.d.c.f.a_2 request, String path) throws IOException {
		// read only the image bounds, then hand a fresh stream to the image object
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set no pixels are decoded; only outWidth and outHeight are
		// filled in.
		BitmapFactory.decodeStream(new FileInputStream(path), null, options);
		return new b_2(request,
			new FileInputStream(path),
			h.aY,
			options.outWidth,
			options.outHeight,
			8,
			d.b);
	}
}
