/*
 * Performs an HTTP GET and returns the body as a UTF-8 string, parses such text into a DOM
 * Document, and reads one tag's text from an element. Every failure is printed and turned into
 * null.
 */
package com.obsaria.photoframe.parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches the catalog's XML answers and reads them.
 */
public class XMLPARSE_NEW {

	/** Returns the body of an HTTP GET of the url, or null when the request fails. */
	public String getXmlFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// A status of 400 or above makes getInputStream throw, so an error response returns
			// null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				// Runs after both the return and the catch, so the connection is released either
				// way.
				connection.disconnect();
			}
		}
	}

	/** Parses the XML into a Document, or returns null when it is not well formed. */
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The text of the element's first child element named tag, "" when there is none. */
	public String getValue(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		// getElementsByTagName searches all descendants, not only direct children. The first match
		// in document order wins, and its text includes that of its own descendants.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}
}
