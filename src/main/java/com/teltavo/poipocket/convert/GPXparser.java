/*
 * Writes the POIs from GetPOIs as a GPX 1.1 file at AbsoluteFileName, built by hand as UTF-8 text.
 * Coordinates pass through Utils.DoubleToString, so they use no locale separator or exponent, and
 * names and descriptions pass through Utils.ReplaceXmlChars.
 */
package com.teltavo.poipocket.convert;

import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.Utils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class GPXparser extends FileExport {

	/**
	 * Writes every POI as a GPX 1.1 waypoint; the elevation only when the POI has an altitude.
	 * Returns false if opening or writing the file throws.
	 */
	private static boolean ExportToFile(ArrayList<BO_Poi> POIs, String AbsoluteFileName) {
		// The writer is closed, and its buffer flushed, on every path. If closing throws, the
		// catch returns false in place of true.
		try (BufferedWriter bW = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(AbsoluteFileName), "UTF-8"))) {
			bW.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<gpx version=\"1.1\" creator=\"PoiPocket\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
			for (BO_Poi poi : POIs) {
				bW.write("<wpt lat=\"" + Utils.DoubleToString(poi.getLatitude()) + "\" lon=\"" + Utils.DoubleToString(poi.getLongtitude()) + "\">\n");
				if (poi.getAltitude() != null)
					bW.write("<ele>" + Utils.DoubleToString(poi.getAltitude()) + "</ele>\n");
				bW.write("<name>" + Utils.ReplaceXmlChars(poi.getName()) + "</name>\n" +
						"<desc>" + Utils.ReplaceXmlChars(poi.getDescription()) + "</desc>\n" +
						"</wpt>\n");
			}
			bW.write("</gpx>");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean Export() {
		return ExportToFile(GetPOIs(), AbsoluteFileName);
	}

}
