package com.example.daltenia;

/**
 * One gallery album or media file offered for hiding, with its selection state.
 */
public class ImagesImageModel {
	public String path;
	public boolean isFile;
	public String fileName;
	/**
	 * The field keeps its capital N, so code reading it must use that spelling.
	 */
	public boolean NeedBorder;
	/**
	 * This starts false because the constructor never sets it. setChecked and getchecked only
	 * write and read it.
	 */
	public boolean isChecked;

	public ImagesImageModel(String path, boolean isFile, String fileName, boolean needBorder) {
		this.path = path;
		this.isFile = isFile;
		this.fileName = fileName;
		this.NeedBorder = needBorder;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean getchecked() {
		return isChecked;
	}
}
