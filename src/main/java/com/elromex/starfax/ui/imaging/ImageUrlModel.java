package com.elromex.starfax.ui.imaging;

import android.content.Context;

import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.api.FaxService;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Model in order to fetch the image in the page preview of a fax
 */
public class ImageUrlModel extends com.bumptech.glide.load.model.GlideUrl {

	/**
	 * The ids stay null until set by the constructor, and a null fax id makes getCacheKey() throw.
	 */
	private Integer userId;
	private Integer faxId;
	private URL url;
	private WeakReference<Context> contextRef;

	/**
	 * Constructor
	 *
	 * @param context Context
	 * @param faxId Id of the fax whose preview is fetched
	 * @param userId Id of the user the fax belongs to
	 */
	public ImageUrlModel(Context context, Integer faxId, Integer userId) {
		// The string passed to the superclass is a fixed literal, so every instance hands over the
		// same value.
		super("url");
		this.userId = userId;
		this.faxId = faxId;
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
				url = FaxApi.getInstance(context).getFaxFileUrl(userId, faxId, FaxService.FaxFileFormat.PNG);
			}
		}
		return url;
	}

	/**
	 * Returns the string representation of the fax id
	 *
	 * @see com.bumptech.glide.load.model.GlideUrl#getCacheKey()
	 *
	 * @return fax id as string
	 */
	@Override
	public String getCacheKey() {
		return faxId.toString();
	}
}
