/*
 * Holds one frame from the server's list as the strings received. Only the like count can change
 * after construction, through setLikes.
 */
package com.am.model;

/**
 * A frame the server lists, with its picture URLs and counts.
 */
public class OnlineFrame {

	private String id;
	private String smallUrl;
	private String largeUrl;
	private String demoUrl;
	private String size;
	/**
	 * The counts are text, not numbers: they are shown as received, and any arithmetic on them
	 * needs parsing first.
	 */
	private String downloads;
	private String likes;

	public OnlineFrame(String id, String smallUrl, String largeUrl, String demoUrl, String size, String downloads, String likes) {
		this.id = id;
		this.smallUrl = smallUrl;
		this.largeUrl = largeUrl;
		this.demoUrl = demoUrl;
		this.size = size;
		this.downloads = downloads;
		this.likes = likes;
	}

	public String getId() {
		return id;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public String getLargeUrl() {
		return largeUrl;
	}

	public String getDemoUrl() {
		return demoUrl;
	}

	public String getSize() {
		return size;
	}

	public String getDownloads() {
		return downloads;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}
}
