package com.am.gallery;

/**
 * A folder holding pictures: its path and the newest picture in it.
 */
public class ImageFolder {

	private String path;
	private String coverPath;

	public ImageFolder(String path, String coverPath) {
		this.path = path;
		this.coverPath = coverPath;
	}

	public String getPath() {
		return path;
	}

	public String getCoverPath() {
		return coverPath;
	}
}
