package com.daltenia.AppLock;

/**
 * One lock background: the full image, its thumbnail, and whether the image is already on the
 * device (assets or downloaded) or still has to be downloaded.
 */
public class BgImageModel
{
	public String imageUrl;
	public String thumbUrl;
	public boolean isAvailable;

	/**
	 * A background given only by its addresses counts as not yet on the device.
	 */
	public BgImageModel(String imageUrl, String thumbUrl)
	{
		this(imageUrl, thumbUrl, false);
	}

	public BgImageModel(String imageUrl, String thumbUrl, boolean isAvailable)
	{
		this.imageUrl = imageUrl;
		this.thumbUrl = thumbUrl;
		this.isAvailable = isAvailable;
	}
}
