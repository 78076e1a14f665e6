package com.am.model;

/**
 * An online frame category: the name shown and the action the server lists it by.
 */
public class FrameCategory {

	private String name;
	private String action;

	public FrameCategory(String name, String action) {
		this.name = name;
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public String getAction() {
		return action;
	}
}
