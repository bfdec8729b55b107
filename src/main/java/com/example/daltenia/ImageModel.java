package com.example.daltenia;

/**
 * One entry of a vault folder: a file or a sub-folder. type is one of the Utils *_TYPE constants;
 * needBorder marks files that have a real picture to preview (images and videos).
 */
public class ImageModel {
	/**
	 * isFile tells a file from a sub-folder. fileName is kept next to the full path.
	 */
	public String path;
	public boolean isFile;
	public String fileName;
	public boolean needBorder;
	public int type;

	/**
	 * All fields are public and set only here.
	 */
	public ImageModel(String path, boolean isFile, String fileName, boolean needBorder, int type) {
		this.path = path;
		this.isFile = isFile;
		this.fileName = fileName;
		this.needBorder = needBorder;
		this.type = type;
	}
}
