/*
 * Singleton that lays out the app's storage folders and writes, copies, deletes and decodes image
 * files in them. getInstance builds the one instance, whose constructor resolves internal paths
 * (files/temp, cache) and external paths under sMhkPath. It creates the external folders and sets
 * saveDir only when external storage is mounted at that moment. Pictures get timestamp names from
 * two static formatters shared by all callers, which synchronize on them because each keeps
 * per-second sequence state. EXIF written for a camera shot is parked in PhotoInfoManager and
 * copied onto later saved files. release clears temp folders and drops the instance, so the next
 * getInstance builds a fresh one.
 */
package com.obrara.kiwicam.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.imageframework.util.WatermarkUtil;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.PhotoInfoManager;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.base.AppLog;
import com.obrara.kiwicam.base.BaseShell;
import com.obrara.kiwicam.util.DisplayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * local 파일과 관련된 작업(생성, 삭제, 복사 등)을 관리합니다.
 * FileManager class manages local filesystem (for creating, deleting, copying, etc.).
 *
 */
public class FileManager {

	public static final String FILE_SAVE_ERROR = "FILE_SAVE_ERROR";
	public static final String FILE_SAVE_SUCCESS = "FILE_SAVE_SUCCESS";
	
	/** 텍스쳐 데이터 data file */
	public static final String TEXTURE_DATA_IN_ASSETS = "texture.json";
	/** 프리셋 필터 데이터 data file */
	public static final String PRESET_FILTER_DATA_IN_ASSETS = "defaultFilter.json";
	/** 비네팅 데이터 data file */
	public static final String VIGNETTE_DATA_IN_ASSETS = "vignette.json";
	/** Frame 데이터 data file */
	public static final String FRAME_DATA_IN__ASSETS = "frame.json";
	
	private static final int BUFFER_SIZE = 1024;

	private static final String EXTERNAL_TEMP_DIRECTORY_NAME = ".temp";
	
	private static final String FILTER_DIRECTORY_NAME = ".filters";
	private static final String FILTER_OBJ_FILE_NAME = "FILTERS.DAT";
	private static final String TEMPLATE_DIRECTORY_NAME = ".template";
	private static final String PERSISTANCE_DIRECTORY_NAME = ".persist";
	
	private static final String TEMP_DIRECTORY_NAME = "temp";
	private static final String SDCARD_HOME_DIRECTORY = "KiwiCamera";

	private String filesDir;
	private String tempDir;
	private String externalTempDir;
	private String cacheDir;
	private String externalCacheDir;
	/**
	 * Set only when external storage was mounted during construction; every picture-saving path is
	 * built on it, and saveBitmap compares parent folders against it to pick JPEG quality.
	 */
	private String saveDir;
	
	private Context context;
	
	/**
	 * Holds the message of whatever exception the constructor caught, so the instance still exists
	 * with only the fields set before the failure.
	 */
	private String errorMessage;

	/**
	 * file name formatter class
	 *
	 */
	private static class FileNameFormatter {

		/**
		 * Number of names already produced in the current whole second; 0 means the plain name was
		 * given.
		 */
		private int sequence;
		/**
		 * Time of the first name in the current second; only its whole-second part is compared.
		 */
		private long lastTimeMillis;
		private SimpleDateFormat dateFormat;

		public FileNameFormatter(String formatPattern) {
			dateFormat = new SimpleDateFormat(formatPattern, Locale.getDefault());
		}

		/**
		 * Formats the given time and adds a suffix when the same second repeats. Example: calls at
		 * 5000, 5300 and 5900 ms give "<date>", "<date>_1" and "<date>_2"; a call at 6100 ms
		 * resets to "<date>". Not synchronized itself, so callers lock the formatter instance.
		 */
		public String formatFileName(long timeMillis) {
			// Date 내부에서 currentTimeMillis 를 새로 호출하므로 넘어온 인자를 사용한다.
			Date date = new Date(timeMillis);
			String formatedDate = dateFormat.format(date);

			// Integer division drops the milliseconds, so only calls in different seconds count as
			// a new time.
			if ((timeMillis / 1000) != (lastTimeMillis / 1000)) {
				lastTimeMillis = timeMillis;
				sequence = 0;
			} else {
				sequence++;
				formatedDate += "_" + sequence;
			}

			return formatedDate;
		}

	}
	
	/**
	 * Any exception here is logged and kept in errorMessage instead of thrown, so getInstance
	 * always returns an instance, possibly with some paths unset.
	 */
	private FileManager(Context c) {
		try {
			this.context = c;

			// The formatters are static and survive release, so patterns come from the resources
			// of the first context only.
			if(saveNameFormatter == null) {
				saveNameFormatter = new FileNameFormatter(this.context.getString(R.string.file_manager_save_image_file_name_format));
			}

			if(tempNameFormatter == null) {
				tempNameFormatter = new FileNameFormatter(this.context.getString(R.string.file_manager_save_temp_image_file_name_format));
			}

			this.filesDir = context.getFilesDir().getAbsolutePath();
			this.tempDir = filesDir + File.separator + TEMP_DIRECTORY_NAME;
			this.externalTempDir = sMhkPath + File.separator + EXTERNAL_TEMP_DIRECTORY_NAME;
			this.cacheDir = context.getCacheDir().getAbsolutePath();
			this.externalCacheDir = sMhkPath + File.separator + "Cache";

			// The internal temp folder does not depend on external storage, so it is made before
			// the mounted check.
			ensureTempDirectory();

			// External folders, and saveDir, are only set up when storage is mounted; otherwise
			// saveDir stays null.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				ensureRootDirectory();
				ensureFilterDirectory();
				ensureTemplateDirectory();

				// Saved pictures go directly into the external home folder, not a subfolder.
				this.saveDir = sMhkPath;
			}
		} catch (Exception e) {
			BaseShell.logException(TAG, "FileManager Exception", e);
			errorMessage = e.getMessage();
		}
		
		
	}

	/** file name formatter (cached) */
	private static FileNameFormatter saveNameFormatter;
	/** file name formatter (cached) */
	private static FileNameFormatter tempNameFormatter;

	// singleton class instance
	private static FileManager instance;
	
	/**
	 * FileManager singleton instance 를 생성합니다..
	 * @return FileManager singleton instance
	 */
	public static FileManager getInstance(Context context) {
		// Builds the instance on first call with the given context; later calls return the same
		// instance and ignore their context unless the stored one is null.
		if (instance == null) {
			instance = new FileManager(context);
		}
		
		if(instance.context == null) { 
			instance.context = context;
		}
		return instance;
	}
	
	/**
	 * 임시파일을 삭제하고 instance 의 멤버변수를 해제합니다.
	 */
	public void release() throws Exception {
		// deleteTempFiles calls checkContext, so release on an instance with a null context throws
		// NullPointerException before anything is cleared; on success the static instance is
		// dropped and the next getInstance builds a new one.
		deleteTempFiles();
		
		if(context != null) {
			context = null;
		}
		
		if(instance != null) {
			instance = null;
		}
	}

	/**
	 * 스토리지에 temp directory 가 없다면 생성합니다.
	 */
	private void ensureTempDirectory() {
		if(!BitmapLoader.exists(tempDir)) {
			new File(tempDir).mkdirs();
		}
	}

	/**
	 * 스토리지에 root directory 가 없다면 생성합니다.
	 */
	public static void ensureRootDirectory() {
		// Static and public so it can be called before any instance exists; it depends only on
		// sMhkPath.
		if(!BitmapLoader.exists(sMhkPath)) {
			new File(sMhkPath).mkdirs();
		}
	}

	/**
	 * 스토리지에 filter directory 가 없다면 생성합니다.
	 */
	private static void ensureFilterDirectory() {
		if(!BitmapLoader.exists(sFilterPath)) {
			new File(sFilterPath).mkdirs();
		}
	}
	/**
	 * 스토리지에 template directory 가 없다면 생성합니다.
	 */
	private static void ensureTemplateDirectory() {
		if(!BitmapLoader.exists(sTemplatePath)) {
			new File(sTemplatePath).mkdirs();
		}
	}
	
	private static final String TAG = FileManager.class.getSimpleName();
	/**
	 * External storage root plus the home folder name, fixed when the class loads; every external
	 * folder and the save folder derive from it.
	 */
	public final static String sMhkPath = Environment.getExternalStorageDirectory()+File.separator + SDCARD_HOME_DIRECTORY;
	
	private static final String sFilterPath = sMhkPath+File.separator+FILTER_DIRECTORY_NAME;
	private static final String sFilterData = sFilterPath+File.separator+FILTER_OBJ_FILE_NAME;
	private static final String sTemplatePath = sMhkPath+File.separator+TEMPLATE_DIRECTORY_NAME;
	public static final String sPersistancePath = sMhkPath+File.separator+".persist";
	
	/**
	 * 스토리지에 임시파일들을 삭제합니다.
	 */
	public void deleteTempFiles() {
		// Each folder is cleared in its own try so a failure on the internal one still lets the
		// external one be cleared; the folders themselves are kept.
		checkContext();
		try {
				clearDirectory(new File(tempDir), false);
		} catch (Exception e) {
			BaseShell.logException(TAG, "deleteTempFile1 Exception", e);
		}
		try {
				clearDirectory(new File(externalTempDir), false);
		} catch (Exception e) {
			BaseShell.logException(TAG, "deleteTempFile2 Exception", e);
		}
	}
	
	/**
	 * Deletes only the direct children of dir; File.delete returns false for a non-empty subfolder
	 * and that result is not checked. With deleteDirectory true, removing dir itself succeeds only
	 * if every child went.
	 */
	public static void clearDirectory(File dir, boolean deleteDirectory) {
		if(dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for(int i=files.length-1; i>=0; i--) {
				files[i].delete();
			}
			if(deleteDirectory) {
				dir.delete();
			}
		}
	}
	
	/**
	 * Asks the media scanner to index the file so it shows in the gallery; a null MIME type lets
	 * the scanner infer it from the extension. Empty paths or a missing context are skipped
	 * quietly.
	 */
	public void scanMediaFile(String filepath) {

		if (!TextUtils.isEmpty(filepath) && context != null) {
			MediaScannerConnection.scanFile(context, new String[] { filepath }, null, new ScanCompletedListener(this));
		}
		
	}
	
	/**
	 * 카메라에서 촬영된 이미지를 저장 폴더로 복사하고 EXIF 정보를 기록합니다.
	 * @param cameraTakenPicturePath 임시 저장된 파일 경로
	 */
	public void savePicture(String cameraTakenPicturePath) throws Exception {
		{
			// A null path does nothing and throws nothing.
			if(cameraTakenPicturePath != null) {
				long timeMillis = System.currentTimeMillis();
				String filename;
				// Locked because saveNameFormatter's sequence state is shared with every other
				// save method.
				synchronized(saveNameFormatter) {
					filename = saveNameFormatter.formatFileName(timeMillis); 
				}
				String pictureFilePath = saveDir + File.separator + filename + ".jpg";
				try {
					copyFile(cameraTakenPicturePath, pictureFilePath);
					// Copies the EXIF last stored by saveCameraPicture onto the copy, passing the
					// same time used for the name and the user's save-location setting.
					ExifWriter.copyExif(PhotoInfoManager.getInstance(context).getExif(), new ExifInterface(pictureFilePath), timeMillis, AppSettings.getInstance(context).isSaveLocation());
					
					//미디어스캔을 합니다.
					scanMediaFile(pictureFilePath);
				} catch(Exception e) {
					// With a null context this throws NullPointerException instead of the wrapped
					// error.
					checkContext();
					AppLog.logException(TAG, "savePictureFile", e);
					// Both ordinary exceptions and OutOfMemoryError leave as one checked
					// Exception, so callers need only one catch.
					throw new Exception(e);
				} catch(OutOfMemoryError e) {
					checkContext();
					AppLog.logException(TAG, "savePictureFile", e);
					throw new Exception(e);
				}
			}
		}
	}

	/**
	 * 카메라에서 촬영된 이미지를 저장 폴더로 복사하고, 해당 파일의 경로를 반환합니다.
	 * @param cameraTakenPicturePath 임시 저장된 파일 경로
	 * @return 저장된 이미지 파일 경로
	 */
	public String savePictureAndGetPath(String cameraTakenPicturePath) throws Exception {
		{
			// Same steps as savePicture, but returns the new path, or null when the source path is
			// null.
			if (cameraTakenPicturePath != null) {
				long timeMillis = System.currentTimeMillis();
				String filename;
				synchronized(saveNameFormatter) {
					filename = saveNameFormatter.formatFileName(timeMillis);
				}
				String pictureFilePath = saveDir + File.separator + filename + ".jpg";
				try {
					copyFile(cameraTakenPicturePath, pictureFilePath);
					ExifWriter.copyExif(PhotoInfoManager.getInstance(context).getExif(), new ExifInterface(pictureFilePath), timeMillis, AppSettings.getInstance(context).isSaveLocation());

					//미디어스캔을 합니다.
					scanMediaFile(pictureFilePath);
				} catch(Exception e) {
					checkContext();
					AppLog.logException(TAG, "savePictureFile", e);
					throw new Exception(e);
				} catch(OutOfMemoryError e) {
					checkContext();
					AppLog.logException(TAG, "savePictureFile", e);
					throw new Exception(e);
				}
				
				return pictureFilePath; 
			}
		}
		return null;
	}
    
	/**
	 * file 을 복사합니다.
	 * @param sourceFile 원본 파일
	 * @param destFile 복사될 파일
	 */
	public static void copyFile(String sourceFile, String destFile)
	{
	    // Open and transfer errors are rethrown unchecked, so callers do not go on with a
	    // missing or partial destination.
	    FileInputStream srcFis = null;
	    FileOutputStream destFos = null;
	    FileChannel srcChannel = null;
	    FileChannel destChannel = null;
	    try
	    {       
	        srcFis = new FileInputStream(sourceFile);
	        destFos = new FileOutputStream(destFile);
	        
	        srcChannel = srcFis.getChannel();
	        destChannel = destFos.getChannel();

	        // Streams the whole source, from position 0 to its current size, into the destination,
	        // which FileOutputStream created or truncated.
	        srcChannel.transferTo(0, srcChannel.size(), destChannel);               
	    } catch (FileNotFoundException e)
	    {
	        throw new RuntimeException(e);
	    } catch (IOException e)
	    {
	        throw new RuntimeException(e);
	    } finally
	    {
	        // Close errors are swallowed so they cannot replace an exception already thrown from
	        // the copy.
	        try
	        {
	            if(destChannel != null) {
	                destChannel.close();
	            }
	            if(srcChannel != null) {            
	                srcChannel.close();
	            }
	            if(destFos != null) {
	                destFos.close();
	            }
	            if(srcFis != null) {
	                srcFis.close();
	            }
	        } catch(IOException e) {
	            
	        }
	    }

	}	
	
	/**
	 * 사진촬영 후에 저장과 관련된 대부분의 일을 처리합니다.
	 * EXIF 저장, 이미지 저장, 저장된 파일 경로 리턴 등
	 * @param cameraTakenPicture 원본 비트맵
	 * @param saveFile 카메라 파일 저장여부 (false 이면 임시 폴더에 저장)
	 * @param orientationValue orientation 값
	 * @param size 이미지 사이즈
	 * @param location 위치
	 * @return pictureFilePath 저장된 파일 경로
	 */
	public String saveCameraPicture(Bitmap cameraTakenPicture, boolean saveFile, int orientationValue, Camera.Size size, Location location) throws Exception {
		// Camera shots kept (saveFile true) use the save folder and save names; others use the
		// temp folder and temp names. The EXIF written here is stored in PhotoInfoManager, where
		// savePicture and saveBitmap later read it. Only kept shots are media-scanned.
		try {
			long timeMillis = System.currentTimeMillis();
			String pictureFilePath;
			if (saveFile) {
				String filename;
				synchronized(saveNameFormatter) {
					filename = saveNameFormatter.formatFileName(timeMillis);
				}
				pictureFilePath = saveDir + File.separator + filename + ".jpg";
			} else {
				String filename;
				synchronized(tempNameFormatter) {
					filename = tempNameFormatter.formatFileName(timeMillis);
				}
				pictureFilePath = tempDir + File.separator + filename + ".jpg";
			}

			Log.i("Save take picture", "pictureFilePath("+pictureFilePath+")");
			BitmapLoader.save(cameraTakenPicture, pictureFilePath, CompressFormat.JPEG);
			ExifInterface exif = ExifWriter.writeExif(location, pictureFilePath, orientationValue, size, timeMillis);
			PhotoInfoManager.getInstance(context).setExif(exif);

			if (saveFile) {
				//미디어스캔을 합니다.
				scanMediaFile(pictureFilePath);
			}
			
			return pictureFilePath;

		} catch(Exception e) {
			// Asks for a collection before rethrowing, since large bitmaps are the usual cause
			// here.
			System.gc();
			checkContext();
			AppLog.logException(TAG, "saveCameraTakenPicture", e);
			throw new Exception(e);
		} catch(OutOfMemoryError e) {
			System.gc();
			checkContext();
			AppLog.logException(TAG, "saveCameraTakenPicture", e);
			throw new Exception(e);
		}
	}

	/**
	 * 비트맵을 임시 디렉토리에 저장합니다.
	 * @param bitmap 저장하고자 하는 비트맵
	 * @param format 압축 형식
	 * @return 저장된 파일 경로
	 */
	
	public String saveTempBitmap(Bitmap bitmap, CompressFormat format) throws Exception {
		// Unlike saveBitmap, no extension is appended, so the temp file name is just the formatted
		// time.
		String filename;
		synchronized(tempNameFormatter) {
			filename = tempNameFormatter.formatFileName(System.currentTimeMillis());
		}
		String path = tempDir + File.separator + filename;
		BitmapLoader.save(bitmap, path, format);
		return path;
	}

	/**
	 * Saves the bitmap as a picture in the save folder (/sdcard/KiwiCamera), named as the camera
	 * names its pictures.
	 * @return the picture's path
	 */
	public String saveBitmap(Bitmap bitmap, CompressFormat format) throws Exception {
		// The name always ends in .jpg whatever format is passed, and the save folder is used, so
		// it is treated like a camera picture.
		String filename;
		synchronized(saveNameFormatter) {
			filename = saveNameFormatter.formatFileName(System.currentTimeMillis());
		}
		String path = saveDir + File.separator + filename + ".jpg";
		BitmapLoader.save(bitmap, path, format);
		return path;
	}

	/**
	 * context null check
	 */
	private void checkContext() {
		// Logs and throws NullPointerException so the failing caller stops at once.
		if(this.context == null) {
			AppLog.error(TAG, "Context Object is Null");
			throw new NullPointerException();
		}
	}
	/**
	 * Returns 0 when the package has no drawable of that name.
	 */
	public int getDrawableId(String imageName) {
		return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());	
	}

	/**
	 * Cover 이미지 load
	 */
	public Bitmap loadCoverImage(String drawableResourceName, int targetWidth, int targetHeight, boolean ignoreRatio, boolean useCache) {
		// Returns null when no drawable has that name. With useCache, the bitmap is looked up in
		// the internal cache under "<resourceId>_<targetWidth>"; on a miss it is decoded, resized
		// and saved back as PNG. The key omits height and ignoreRatio, so calls differing only in
		// those share one file. Without useCache it is decoded on every call.
		Bitmap resultBitmap = null;
		AppLog.debug(TAG, "Cover Image : "+drawableResourceName);
        int resourceId = getInstance(context).getDrawableId(drawableResourceName);
        BitmapFactory.Options options = null;
        
        if(resourceId != 0) {
        	if(useCache) {
        		// Example: a cover requested at width 480 is cached as "<resourceId>_480" in
        		// cacheDir.
        		String fileName = resourceId+"_"+targetWidth;
        		AppLog.debug(TAG, "cover resource name : "+fileName);
        		
        		resultBitmap = loadCachedBitmap(fileName, false);
        		if(resultBitmap == null || resultBitmap.isRecycled()) {
        			options = new BitmapFactory.Options();
        			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        			resultBitmap = resizeBitmap(BitmapFactory.decodeResource(context.getResources(), resourceId, options), targetWidth, targetHeight, ignoreRatio);
        			try {
            			// A failed cache write is only logged; the freshly decoded bitmap is still
            			// returned.
            			saveBitmapPath(resultBitmap, fileName, false, false);
            		} catch(Exception e) {
            			AppLog.logException(TAG, "saveCacheFile saveBitmap failed", e);
            		}
        		}
        	} else {
        		// resultBitmap is still null on this branch, so the decode always runs.
        		if(resultBitmap == null || resultBitmap.isRecycled()) {
        			options = new BitmapFactory.Options();
        			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        			resultBitmap = resizeBitmap(BitmapFactory.decodeResource(context.getResources(), resourceId, options), targetWidth, targetHeight, ignoreRatio);
        		}
        	}
    	}
        
        return resultBitmap;
	}

	/**
	 * 캐쉬 BitmapPath 로드
	 */
	public Bitmap loadCachedBitmap(String fileDirectory, boolean externalStorage) {
		// fileDirectory is a name relative to the external or internal cache folder, which decides
		// the folder used.
		return decodeScaledBitmap(externalStorage ? (externalCacheDir + File.separator + fileDirectory) : (cacheDir + File.separator + fileDirectory));
	}
	
	/**
	 * 리사이징
	 */
	private Bitmap resizeBitmap(Bitmap originalBitmap, int targetWidth, int targetHeight, boolean ignoreRatio) {
		// With ignoreRatio the image is stretched to exactly targetWidth by targetHeight; without
		// it the size is kept and only converted to ARGB_8888. The input is always recycled, so
		// callers must not use it afterwards.
		Bitmap outputBitmap = null;
		if(ignoreRatio) {
			outputBitmap = WatermarkUtil.resize(originalBitmap, targetWidth, targetHeight);
			originalBitmap.recycle();
		} else {
			outputBitmap = originalBitmap.copy(Config.ARGB_8888, false);
			originalBitmap.recycle();
		}
		
		return outputBitmap;
	}
	
	/**
	 * BitmapPath 로드 및 scaling
	 */
	public Bitmap decodeScaledBitmap(String fileDirectory) {
		Bitmap returnedBitmap = null;
        	// Square bound of 2 dp converted to pixels by DisplayUtils; decodeImageFile keeps the
        	// aspect ratio inside it.
        	int targetSize = DisplayUtils.dpToPixels(context, 2);
       		returnedBitmap = decodeImageFile(fileDirectory, targetSize, targetSize);

		return returnedBitmap;
	}

	/**
	 * caching 용도 file 저장
	 * @return 저장된 파일 경로
	 */
	public String saveBitmapPath(Bitmap bitmap, String fileName, boolean saveAsJPG, boolean externalStorage) throws IOException, OutOfMemoryError {
		// Picks the external or internal cache folder, writes JPEG or PNG at full quality and
		// returns the path even when the file name has no extension.
		String filePath = "";

		if(externalStorage) {
			filePath = externalCacheDir + File.separator + fileName;
		} else {
			filePath = cacheDir + File.separator + fileName;
		}
		
		if(saveAsJPG) {
			saveBitmap(bitmap, filePath, CompressFormat.JPEG, false);
		} else {
			saveBitmap(bitmap, filePath, CompressFormat.PNG, false);
		}
			
		return filePath;		
	}
	
	/**
	 * Bitmap file 저장
	 * @param lowQuality true 이면 60% 품질로 압축
	 */
	public void saveBitmap(Bitmap bitmap, String fileDirectory, CompressFormat format, boolean lowQuality) throws IOException, OutOfMemoryError {
		
		// file write and flush
	    boolean compressResult;
	    FileOutputStream fout = null;
	    try {
			// Append false truncates any existing file of that name.
			fout = new FileOutputStream(fileDirectory, false);
	    	AppLog.debug(TAG, "filename : "+fileDirectory);

			final String fileFolder = new File(fileDirectory).getParent();
			// Highest quality applies only to a .jpg path, JPEG format and a parent folder exactly
			// equal to externalCacheDir or saveDir. Example: saveDir/a.jpg as JPEG gives 100,
			// cacheDir/a as PNG gives 90; lowQuality forces 60 in both cases. PNG is lossless and
			// ignores the quality value.
			boolean doesSaveHighQuality = ( (fileDirectory.endsWith(".jpg") && format.equals(Bitmap.CompressFormat.JPEG)) && 
							(fileFolder.equals(externalCacheDir) || fileFolder.equals(saveDir)) );

			if(doesSaveHighQuality) {
				if(lowQuality) {
					compressResult = bitmap.compress(format, 60, fout);
					AppLog.debug(TAG, "Compress quality : 60%");
				} else {
					compressResult = bitmap.compress(format, 100, fout);
					AppLog.debug(TAG, "Compress quality : 100%");
				}
			} else {
				if(lowQuality) {
					compressResult = bitmap.compress(format, 60, fout);
					AppLog.debug(TAG, "Compress quality : 60%");
				} else {
					compressResult = bitmap.compress(format, 90, fout);
					AppLog.debug(TAG, "Compress quality : 90%");
				}
			}

			AppLog.debug(TAG, "Compress result : " + compressResult);
			// Closed before EXIF is touched so ExifInterface reads the complete file; the later
			// close in finally has no further effect.
			fout.flush();
			fout.close();	
			
			File saveImageFile = new File(fileDirectory);
			// Only .jpg paths get the EXIF stored in PhotoInfoManager; copyExifAttributes returns
			// early if none is stored.
			if(saveImageFile.exists() && fileDirectory.endsWith(".jpg")) {				
				AppLog.debug(TAG, "sb(), Image Size : "+saveImageFile.length()+"file directory : "+saveImageFile.getAbsolutePath());
				copyExifAttributes(PhotoInfoManager.getInstance(context).getExif(), new ExifInterface(fileDirectory));

			}						
		} catch(OutOfMemoryError e) {
			// checkContext can throw NullPointerException here instead of the new
			// OutOfMemoryError.
			checkContext();
			System.gc();
			AppLog.error(TAG, e.toString());
			throw new OutOfMemoryError("\uba54\ubaa8\ub9ac \uc791\uc74c ");
		} catch(FileNotFoundException e) {
			checkContext();
			AppLog.error(TAG, e.toString());
			throw new FileNotFoundException("\ud30c\uc77c \ubabb \ucc3e\uc74c ");
		} catch(IOException e) {
			AppLog.logException(TAG, "saveBitmap failed", e);
			throw new IOException(e);
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					// Surpress exceptions
					// 예외를 무시해야 할 때 (Surpress exceptions in this case)
				}
			}
		}		
	}
	
	/**
	 * ExifInterface attribute 복사
	 * @param src
	 * @param dest
	 */
	public void copyExifAttributes(ExifInterface src, ExifInterface dest) {
		// Reads every public ExifInterface field named TAG_* by reflection, takes its static
		// string value and copies each non-null value from src to dest. Width, length and
		// orientation are left as dest has them, so the new file keeps its own size and rotation.
		// GPS tags are skipped when location saving is off.
		if(src == null || dest == null) return;
		
		Field[] fields = ExifInterface.class.getFields();
		for (Field field : fields) {
			String fieldName = field.getName();
			if (fieldName.startsWith("TAG_")) {
				if(!AppSettings.getInstance(context).isSaveLocation()) {
					if(fieldName.startsWith("TAG_GPS_")) continue;
				}
				
				String tag = null;
				try {
					// The fields are static, so get takes null; a non-String value fails the cast
					// and that tag is skipped.
					tag = (String) field.get(null);
				} catch(Exception e) {
					AppLog.warn(TAG, "get value of " + "ExifInterface");
					continue;
				}

				if (tag != null && !tag.equals(ExifInterface.TAG_IMAGE_LENGTH) && !tag.equals(ExifInterface.TAG_IMAGE_WIDTH) && !tag.equals(ExifInterface.TAG_ORIENTATION)) {
					String value = src.getAttribute(tag);

					if (value != null) {
						dest.setAttribute(tag, value);
					}
				}
			}
		}
		
		try {
			// A failed write is only logged; the image file itself stays as it was.
			dest.saveAttributes();
		} catch(Exception e) {
			AppLog.warn(TAG, "Cannot save ExifInterface instance of " + "image file");
		}
	}

	/**
	 * 일정 사이즈로 이미지를 decode 합니다.
	 * @param imagePath 해당 파일의 경로 
	 */
	public Bitmap decodeImageFile(String imagePath, int targetWidth, int targetHeight) {
		// Returns null for a missing file or any decode failure. It reads EXIF rotation, decodes
		// bounds only, picks a sample size, decodes, resizes to fit the target box keeping aspect
		// ratio, then rotates.
		Bitmap decodedBitmap = null;
		int outOrientation = 0;
		BitmapFactory.Options options = null;
		if(!new File(imagePath).exists()) {
			return null;
		}
		
		// Get EXIF data of image
		try{
			final ExifInterface exif = new ExifInterface(imagePath);
			final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				outOrientation = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				outOrientation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				outOrientation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				// 270 degrees is applied as -90, the same turn in the other direction; flips and
				// unknown values leave the image unrotated.
				outOrientation = -90;
				break;
			default:
				break;
			}						
		} catch(Exception e) {
			// Unreadable EXIF only costs the rotation; decoding still goes on.
			AppLog.warn(TAG, "Cannot make ExifInterface instance of " + "image file");
		} catch(OutOfMemoryError e) {
			AppLog.warn(TAG, "Not enough memory for " + "decodingImage");
			System.gc();
		}			
		
		try {
			//decode image info
			options = new BitmapFactory.Options();
			// Reads only the image size into options, without allocating pixels.
			options.inJustDecodeBounds = true;
			options.inScaled = false;
			BitmapFactory.decodeFile(imagePath, options);
			int inSampleSize = 1;
			// The decoder reports -1 sizes when it cannot read the file.
			if(options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
				decodedBitmap = null;
			} else {
				//calc sample size
				if(((float)options.outWidth/(float)targetWidth) < ((float)options.outHeight/(float)targetHeight)) {
					inSampleSize = (int)(((float)options.outWidth/(float)targetWidth) + 0.5f);
				} else {
					inSampleSize = (int)(((float)options.outHeight/(float)targetHeight) + 0.5f);
				}
				
				//set target bound
				if((options.outWidth <= targetWidth) && (options.outHeight <= targetHeight)) {
					targetWidth = options.outWidth;
					targetHeight = options.outHeight;
				} else {
					if(((float)options.outWidth/(float)targetWidth) > ((float)options.outHeight/(float)targetHeight)) {
						targetHeight = (int)(targetWidth * ((float)options.outHeight/(float)options.outWidth));
					} else {
						targetWidth = (int)(targetHeight * ((float)options.outWidth/(float)options.outHeight));
					}
				}
				
				options.inJustDecodeBounds = false;
				options.inDither = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;							
				
				//이미지가 큰 경우 스케일링 옵션을 하나 높여준다.
				if(options.outHeight > 1600 || options.outWidth > 1600) {
					if(inSampleSize == 1) {
						inSampleSize *= 2;
					}
				}
				options.inSampleSize = inSampleSize;						
				decodedBitmap = BitmapFactory.decodeFile(imagePath, options);
				if(decodedBitmap != null) { 
					// After a full decode, options holds the decoded bitmap's size, so a resize
					// runs only when that differs from the target.
					if(targetHeight != options.outHeight || targetWidth != options.outWidth) {
						Bitmap tempScaledBitmap = WatermarkUtil.resize(decodedBitmap, targetWidth, targetHeight);
						decodedBitmap.recycle();
						decodedBitmap = tempScaledBitmap;
					}
					// Rotation comes after scaling, so for 90 or -90 the returned width and height
					// are the target swapped.
					if(outOrientation != 0) {
						Bitmap tempRotatedBitmap = WatermarkUtil.rotate(decodedBitmap, outOrientation);
						decodedBitmap.recycle();
						decodedBitmap = tempRotatedBitmap;
					}
				}
			}
		} catch(Exception e) {
			// Any failure during decoding gives null, never an exception, to the caller.
			AppLog.logException(TAG, "decodingImage failed", e);
			decodedBitmap = null;
		} catch(OutOfMemoryError e) {
			AppLog.warn(TAG, "Not enough memory for "+"decodingImage");
			System.gc();
			decodedBitmap = null;
		}
		return decodedBitmap;
	}
	
}
