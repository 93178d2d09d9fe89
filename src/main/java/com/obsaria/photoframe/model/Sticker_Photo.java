/*
 * A plain holder for one frame's fields, filled by Sticker_Parser and read by Util's URL builders.
 */
package com.obsaria.photoframe.model;

/**
 * One frame of a category. ImageId and ThumnailId are bundled drawables, 0 for a catalog frame,
 * which is found by ImageName. Cordinates are the frame's cells, "left,top,width,height,angle" in
 * the frame's pixels, several separated by ";".
 */
public class Sticker_Photo {
	public int ImageId;
	public int ThumnailId;
	public String ImageName;
	public String Cordinates;
}
