package com.obrara.imageframework.collage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Retrives the collage templates parsed from '.tol' file. You can load the templates by the path of '.tol' file in device file system or asset.
 * 
 * @see {@linkplain CollageView}
 */
public class TemplateManager {
	private static final String				TEMPLATE_LIST	= "TemplateList";
	/**
	 * Single shared instance. Its context is kept until release clears it.
	 */
	private static TemplateManager			instance;
	private ArrayList<CollageFrame>			templates		= new ArrayList<CollageFrame>();
	private boolean							loaded			= false;
	private String							templateDir		= "template";
	private boolean							useAssets		= true;
	private Context							context;

	private TemplateManager(Context context) {
		this.context = context;
	}

	/**
	 * Gets an instance of TemplateManager.
	 * 
	 * @return An instance of TemplateManager
	 */
	public static TemplateManager getInstance(Context context) {
		if (instance == null)
			instance = new TemplateManager(context);
		// A null stored context is replaced by the next caller's.
		if (instance.context == null) {
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Loads collage templates from the path of '.tol' file in device file system.
	 * 
	 * @param fileName
	 *            Absolute path of '.tol' file
	 * @throws IOException
	 *             Exceptions while reading file.
	 * @throws JsonParseException
	 *             Exceptions while parsing JSON format string.
	 */
	public void loadFromFile(String fileName) throws IOException {
		InputStream inputStream = null;
		// parseTemplates closes the stream.
		inputStream = new FileInputStream(fileName);

		parseTemplates(inputStream);
	}

	/**
	 * Loads collage templates from the path of '.tol' file in assets.
	 * 
	 * @param fileName
	 *            Path of '.tol' file in assets
	 * @throws IOException
	 *             Exceptions while reading file.
	 * @throws JsonParseException
	 *             Exceptions while parsing JSON format string.
	 */
	public void loadFromAssets(String fileName) throws IOException {
		InputStream inputStream = context.getResources().getAssets().open(fileName);

		parseTemplates(inputStream);
	}

	/**
	 * Gets the flag if the template have been loaded.
	 * 
	 * @return Tells whether the template have been loaded or not
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Gets the loaded collage templates.
	 * 
	 * @return List of collage templates
	 */
	public ArrayList<TemplateInfoView> getTemplateList() {
		ArrayList<TemplateInfoView> templateList = new ArrayList<TemplateInfoView>();
		TemplateInfoView info;
		for (CollageFrame frame : templates) {
			info = new TemplateInfoView(frame);
			templateList.add(info);
		}
		return templateList;
	}
	
	/**
	 * An empty or null directory keeps the current one. The assets flag is always updated.
	 */
	public void setTemplateDir(String templateDir, boolean useAssets){
		if(!TextUtils.isEmpty(templateDir)){
			this.templateDir = templateDir;
		}
		this.useAssets = useAssets;
	}
	
	public String getTemplateDir(){
		// Appends one separator if missing and stores it, so "template" becomes "template/" and
		// file names can be concatenated directly. The directory is never empty here.
		if(templateDir.charAt(templateDir.length() - 1) != File.separatorChar){
			templateDir += File.separatorChar;
		}
		return templateDir;
	}
	
	public boolean isUseAssets(){
		return useAssets;
	}

	/**
	 * Releases TemplateManager.
	 */
	public void release() {
		templates.clear();
		templates = null;
		context = null;
		if (instance != null)
			instance = null;
	}

	/**
	 * Returns the first frame with the id, or null.
	 */
	public CollageFrame findTemplate(int templateId) {
		for (CollageFrame frame : templates) {
			if (frame.id == templateId)
				return frame;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void parseTemplates(InputStream in) throws IOException {
		HashMap<String, ArrayList<HashMap<String, Object>>> root = null;
		try {
			ArrayList<CollageFrame> parsed = new ArrayList<CollageFrame>();
			root = new ObjectMapper().readValue(in, HashMap.class);
			ArrayList<HashMap<String, Object>> list = root.get(TemplateManager.TEMPLATE_LIST);
			CollageFrame frame;
			for (HashMap<String, Object> currentMap : list) {
				frame = new CollageFrame();
				frame.parse(currentMap);
				if (frame.isValid())
					parsed.add(frame);
			}
			templates = parsed;
			loaded = true;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}
}
