/*
 * Writes EXIF metadata for a saved JPEG and copies tags between images through
 * android.media.ExifInterface. writeExif sets the orientation, GPS position, size and capture
 * time, then saves. copyExif uses reflection to copy every TAG_ constant's value, except size,
 * orientation and the GPS date stamp, then rewrites the date and saves. I/O errors are swallowed
 * in both methods.
 */
package com.obrara.kiwicam.file;

import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExifWriter
{

	public static ExifInterface writeExif(Location pLocation, String pJpegSavePath, int pOrientation, Camera.Size pSize, long pDateTaken)
	{
		ExifInterface exif = null;

		try
		{
			exif = new ExifInterface(pJpegSavePath);

			// Only these exact degree values are matched; anything else, such as 360 or 45,
			// records orientation 1.
			if (pOrientation == 90 || pOrientation == -270)
			{ // rotate 90
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
			}
			else if (pOrientation == 180 || pOrientation == -180)
			{ // rotate 180
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
			}
			else if (pOrientation == 270 || pOrientation == -90)
			{ // rotate 270
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
			}
			else
			{
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
			}

			if (null != pLocation)
			{
				double latitude = pLocation.getLatitude();
				double longitude = pLocation.getLongitude();

				// A latitude of exactly zero gets "S" and a longitude of zero gets "W". Magnitudes
				// go to toDmsString without their sign.
				String Hemi =
					(latitude > 0) ? "N"
						: "S";
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, Hemi);

				Hemi = (longitude > 0) ? "E" : "W";
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, Hemi);

				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDmsString(latitude));
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDmsString(longitude));
			}

			if (null != pSize)
			{
				// For quarter turns, width and length are swapped, so the tags describe the image
				// as it appears after rotation.
				if (pOrientation == 90 || pOrientation == -270 || pOrientation == 270 || pOrientation == -90)
				{// rotate 90 or 270

					exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(pSize.height));
					exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(pSize.width));
				}
				else
				{
					exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(pSize.width));
					exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(pSize.height));
				}
			}

			// Locale.US keeps the EXIF date digits in ASCII whatever the device locale is.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
			exif.setAttribute(ExifInterface.TAG_DATETIME, sdf.format(new Date(pDateTaken)));

			exif.saveAttributes();

		}
		catch (IOException e)
		{

		}

		// Null if opening the file failed. If an error came later, the object is returned with
		// some attributes set but not saved.
		return exif;

	}

	// Formats a coordinate as EXIF rationals: degrees/1,minutes/1,seconds*1000/1000
	private static String toDmsString(double latitude)
	{

		// Example: 37.7749 gives 37 degrees. 0.7749 * 60 = 46.494 gives 46 minutes. 0.494 * 60 *
		// 1000 = 29640 gives "37/1,46/1,29640/1000".
		double degree = Math.abs(latitude);
		int Hour = (int) degree;
		int Minute = (int) ((degree - Hour) * 60);
		int Second = (int) (((degree - Hour) * 60 - Minute) * 60 * 1000);

		StringBuilder sb = new StringBuilder();
		sb.append(Hour);
		sb.append("/1,");
		sb.append(Minute);
		sb.append("/1,");
		sb.append(Second);
		sb.append("/1000");

		return sb.toString();
	}

	public static void copyExif(ExifInterface pOldExif, ExifInterface pNewExif, long pDateTaken, boolean pIsSaveFile)
	{
		if ((null != pOldExif) && (null != pNewExif))
		{

			// Enumerates the public TAG_ constants at runtime, so every tag ExifInterface declares
			// is copied without a hand-kept list.
			Class exifClass = ExifInterface.class;
			Field[] fields = exifClass.getFields();
			for (Field f : fields)
			{
				String name = f.getName();

				if (name.startsWith("TAG_"))
				{
					// GPS tags are only copied when pIsSaveFile is set
					if (!pIsSaveFile)
					{
						if (name.startsWith("TAG_GPS_"))
						{
							continue;
						}
					}

					String tagString = null;
					try
					{
						// Reading a static field takes a null receiver. A constant that is not a
						// String throws ClassCastException, which is caught, so tagString stays
						// null and the field is skipped.
						tagString = (String) f.get(null);

					}
					catch (Exception e)
					{
					}

					// Size, orientation and GPS date stamp keep the new image's own values, and
					// absent tags are not written.
					if ((null != tagString)
						&& (!tagString.equals(ExifInterface.TAG_IMAGE_LENGTH) && !tagString.equals(ExifInterface.TAG_IMAGE_WIDTH)
							&& !tagString.equals(ExifInterface.TAG_ORIENTATION) && !tagString.equals(ExifInterface.TAG_GPS_DATESTAMP)))
					{
						String value = pOldExif.getAttribute(tagString);
						if (null != value)
						{
							pNewExif.setAttribute(tagString, value);
						}
					}
				}
			}
		}

		try
		{
			// The date is replaced only when pDateTaken is non-zero. saveAttributes runs even when
			// nothing was copied, and any exception raised here is swallowed.
			if (pDateTaken != 0 && pNewExif != null)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
				pNewExif.setAttribute(ExifInterface.TAG_DATETIME, sdf.format(new Date(pDateTaken)));
			}

            pNewExif.saveAttributes();

		}
		catch (Exception e)
		{

		}

	}
}
