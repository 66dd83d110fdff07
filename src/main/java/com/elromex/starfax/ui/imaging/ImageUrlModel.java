package com.elromex.starfax.ui.imaging;

import android.content.Context;

import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.api.FaxService;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Model in order to fetch the image in the page preview according to the page size
 */
public class ImageUrlModel extends com.bumptech.glide.load.model.GlideUrl {

	/**
	 * Width and height stay null until set by the constructor, and a null height makes getCacheKey() throw.
	 */
	private Integer width;
	private Integer height;
	private URL url;
	private WeakReference<Context> contextRef;

	/**
	 * Constructor
	 *
	 * @param context Context
	 * @param width Desired page preview width
	 * @param height Desired page preview height
	 */
	public ImageUrlModel(Context context, Integer width, Integer height) {
		// The string passed to the superclass is a fixed literal, so every instance hands over the
		// same value.
		super("url");
		this.width = height;
		this.height = width;
		contextRef = new WeakReference<>(context);
	}

	/**
	 * Returns the URL of the image preview
	 *
	 * @see com.bumptech.glide.load.model.GlideUrl#toURL()
	 *
	 * @return URL
	 *
	 * @throws MalformedURLException
	 */
	@Override
	public URL toURL() throws MalformedURLException {
		// The URL is resolved once and cached; if the context is gone, null is returned and the
		// next call tries again.
		if (url == null) {
			Context context = contextRef.get();
			if (context != null) {
				url = FaxApi.getInstance(context).getFaxFileUrl(width, height, FaxService.FaxFileFormat.PNG);
			}
		}
		return url;
	}

	/**
	 * Returns the string representation of height
	 *
	 * @see com.bumptech.glide.load.model.GlideUrl#getCacheKey()
	 *
	 * @return height as string
	 */
	@Override
	public String getCacheKey() {
		// Uses the field named height, which the constructor fills from the width argument.
		return height.toString();
	}
}
