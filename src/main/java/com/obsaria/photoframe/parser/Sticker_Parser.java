/*
 * Fetches one page of a category's frames as XML and turns each Image element into a Sticker_Photo
 * holding ImageName and Cordinates.
 */
package com.obsaria.photoframe.parser;

import com.obsaria.photoframe.model.Sticker_Photo;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * Reads one page of a category's frames from the catalog.
 */
public class Sticker_Parser {
	static final String URL = "http://catalog.example/ImageAppManagement/API/xml_getimagesbycategory.aspx";

	/** The frames of the page, or an empty list when there are none or the fetch fails. */
	public ArrayList<Sticker_Photo> getPhotos(String categoryId, int page) {
		ArrayList<Sticker_Photo> photos = new ArrayList<Sticker_Photo>();
		try {
			XMLPARSE_NEW parser = new XMLPARSE_NEW();
			String xml = parser.getXmlFromUrl(URL + "?CategoryId=" + categoryId + "&PageNo=" + page);
			NodeList nl = parser.getDomElement(xml).getElementsByTagName("Image");
			// Only the name and cells are read, so ImageId and ThumnailId stay 0, which marks
			// catalog frames.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				Sticker_Photo photo = new Sticker_Photo();
				photo.ImageName = parser.getValue(e, "ImageName");
				photo.Cordinates = parser.getValue(e, "Cordinates");
				photos.add(photo);
			}
		} catch (Exception e) {
			// A failed fetch or parse reaches here through a null and ends the loop; the frames
			// added so far are returned.
			e.printStackTrace();
		}
		return photos;
	}
}
