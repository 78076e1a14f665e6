package com.am.model;

import java.util.List;

/**
 * The frames of one category, kept once loaded.
 */
public class FrameGroup {

	private List<OnlineFrame> frames;

	public FrameGroup(List<OnlineFrame> frames) {
		this.frames = frames;
	}

	public List<OnlineFrame> getFrames() {
		return frames;
	}
}
