/*
 * Builds the frame server's request URLs from one base address, read from a system property with a
 * local default. Query values are URL-encoded as UTF-8, so an action "new year" is sent as
 * new+year.
 */
package com.am.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FrameUrls {
	// the frame server's address, a setting that points at this machine
	public static String server = System.getProperty("photostyle.server", "http://127.0.0.1:8080");

	// the app appends "f<i>.png"
	public static String largeFrameUrl = server + "/sd/large/";
	/**
	 * Both folder URLs are built once, at class load, so a later change to server does not reach
	 * them.
	 */
	public static String smallFrameUrl = server + "/sd/small/";

	public String menuUrl() {
		return server + "/menu";
	}

	public String frameListUrl(String deviceId, String action) {
		return server + "/list?device=" + enc(deviceId) + "&action=" + enc(action);
	}

	public static String downloadUrl(String id) {
		return server + "/down?id=" + enc(id);
	}

	public static String likeUrl(String id) {
		return server + "/like?id=" + enc(id);
	}

	/**
	 * A null value becomes an empty parameter, e.g. id= with nothing after it.
	 */
	private static String enc(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
