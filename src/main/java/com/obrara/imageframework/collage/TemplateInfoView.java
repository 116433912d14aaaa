package com.obrara.imageframework.collage;

import java.util.HashMap;

/**
 * Defines the collage view simple information without images.
 */
public class TemplateInfoView {
	/**
	 * Defaults other than extras are overwritten by the constructor.
	 */
	private int						id			= -1;
	private String					name		= null;
	private String					path		= null;
	private float					scale		= -1.0f;
	private int						pageCount	= -1;
	private int						layout		= 1;
	private HashMap<String, Object>	extras		= null;

	/**
	 * Snapshot of the frame's values at creation, so later frame changes are not seen. pageCount
	 * is the size of the frame's page list.
	 */
	TemplateInfoView(CollageFrame frame) {
		id = frame.id;
		name = frame.name;
		path = frame.path;
		scale = frame.scale;
		pageCount = frame.pages.size();
		layout = frame.layout;
	}

	/**
	 * Gets the template id.
	 * 
	 * @return The template id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Gets the template name.
	 * 
	 * @return The template name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the template path.
	 * 
	 * @return The template path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Gets the number of pages for this template.
	 * 
	 * @return The number of pages for this template
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Gets the layout type for this template.
	 * 
	 * @return The layout type for this template
	 */
	public int getLayout() {
		return layout;
	}
}
