/*
 * Fetches text over HTTP, parses it into a DOM, and reads element text. The steps chain through
 * null: getXmlFromUrl returns null on failure and getDocument passes null through, so a caller
 * checks only the final Document.
 */
package com.am.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlParser {
	/**
	 * 15 seconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT_MS = 15000;

	// body of a GET, or null on any error (including a non-2xx status)
	public String getXmlFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("GET");
			// getResponseCode sends the request, and a 404 or 500 returns null here before any
			// body is read.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Reads 8 KB at a time into memory until the end of the stream, so the whole body
				// is held before decoding.
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				// Decoded as UTF-8 whatever charset the server declares.
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every path, the early null returns included.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * A parse error also yields null, so callers cannot tell bad XML from a failed fetch.
	 */
	public Document getDocument(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	// text of the first descendant element named tag, "" when none
	public String getValue(Element item, String tag) {
		// getElementsByTagName searches all descendants, not only children, so a deeper element
		// with the same name matches if it comes first in document order.
		NodeList nodes = item.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return "";
		}
		String text = nodes.item(0).getTextContent();
		return text == null ? "" : text;
	}
}
