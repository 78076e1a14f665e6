package com.am.model;

/**
 * A frame on the SD card (its full frame and its small image), or the "more" tile, a drawable.
 */
public class LocalFrame {

	private String framePath;
	private String imagePath;
	private int drawableId;

	public LocalFrame(String framePath, String imagePath) {
		this.framePath = framePath;
		this.imagePath = imagePath;
	}

	public LocalFrame(int drawableId) {
		this.drawableId = drawableId;
	}

	public String getFramePath() {
		return framePath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public int getDrawableId() {
		return drawableId;
	}
}
