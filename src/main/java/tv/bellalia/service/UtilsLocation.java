/*
 * Writes a location into an image file's EXIF GPS tags, converting each decimal degree value to
 * the rational degrees, minutes and seconds text that EXIF expects.
 */
package tv.bellalia.service;

import android.location.Location;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class UtilsLocation {

	public static void loc2Exif(String file, final Location location) {
        try {
            ExifInterface ei = new ExifInterface(file);
            Log.d("gps writing",file + " || " + location);            
            ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dec2DMS(location.getLatitude()));
            ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dec2DMS(location.getLongitude()));
            // Exactly zero counts as south here, and zero longitude below counts as west.
            if (location.getLatitude() > 0) {//North
            	ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            } else { //South
            	ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
            }
            if (location.getLongitude() > 0) {//East
            	ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            } else { //West
            	ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
            }           
            // Nothing reaches the file until saveAttributes; an I/O failure is only logged.
            ei.saveAttributes();
        } catch (IOException e) { 
            Log.d("gps writing","error "+ e.getMessage());
        }
    }
	
	public static String dec2DMS(double coord) {
    	// The sign is dropped because the hemisphere goes in the separate ref tags. For example
    	// -45.75 gives "45/1,45/1,0/1000": 45 degrees, 0.75 times 60 is 45 minutes, and no
    	// remainder is left for seconds.
    	coord = coord > 0 ? coord : -coord;
    	String sOut = "";
    	
    	sOut = Integer.toString((int) coord) + "/1,";
    	coord = (coord % 1) * 60;
    	sOut = sOut + Integer.toString((int) coord) + "/1,";
    	coord = (coord % 1) * 60000;
    	sOut = sOut + Integer.toString((int) coord) + "/1000";
    	return sOut;
    } 
}
