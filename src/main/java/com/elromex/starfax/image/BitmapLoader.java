package com.elromex.starfax.image;

import android.graphics.BitmapFactory;

import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {

	/**
	 * Reads the file twice: first for dimensions only, then opens a new stream for the image
	 * object, since the first stream has been consumed.
	 */
	public static PDImageXObject fromFile(PDDocument document, String path) throws IOException {
		// read only the image bounds, then hand a fresh stream to the image object
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set no pixels are decoded; only outWidth and outHeight are
		// filled in.
		try (FileInputStream bounds = new FileInputStream(path)) {
			BitmapFactory.decodeStream(bounds, null, options);
		}
		// The image object copies the stream and leaves it open, so it is closed here.
		try (FileInputStream image = new FileInputStream(path)) {
			return new PDImageXObject(document,
				image,
				COSName.DCT_DECODE,
				options.outWidth,
				options.outHeight,
				8,
				PDDeviceRGB.INSTANCE);
		}
	}
}
