/*
 * Writes POIs to a KML file: Export loads them through GetPOIs, and ExportToFile writes one Folder
 * holding a Placemark per POI.
 */
package com.teltavo.poipocket.convert;

import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class KMLparser extends FileExport {

	private static boolean ExportToFile(ArrayList<BO_Poi> POIs,String AbsoluteFileName){
		File file=new File(AbsoluteFileName);
		// The writer is closed whether the export succeeds or throws.
		try(BufferedWriter bW=new BufferedWriter(new FileWriter(file))){
			bW.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
		"<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n"+
		"<Folder>\n");
		for (int i=0;i<POIs.size();i++){
			BO_Poi poi=POIs.get(i);
			// Name and description pass through Utils.ReplaceXmlChars; coordinates are written
			// longitude first, then latitude, then altitude 0, the order KML uses.
			bW.write("<Placemark>\n"+
		"<name>"+Utils.ReplaceXmlChars(poi.getName())+"</name>\n"+
		"<description>"+Utils.ReplaceXmlChars(poi.getDescription())+"</description>\n"+
		"<Point>\n"+
		"<coordinates>"+Utils.DoubleToString(poi.getLongtitude())+","+Utils.DoubleToString(poi.getLatitude())+",0</coordinates>\n"+
		" </Point>\n"+
		"</Placemark>\n");
			}
		bW.write("</Folder>\n"+
		"</kml>");
			return true;
		}
		catch(Exception e){
			// Any I/O error gives false and may leave a partly written file; errors in GetPOIs
			// arise before this try and are not caught here.
			return false;
		}
		
		
	}

	@Override
	public boolean Export() {
		return ExportToFile(GetPOIs(), AbsoluteFileName);
	}

}
