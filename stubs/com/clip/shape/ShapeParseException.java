package com.clip.shape;

/**
 * Stand-in for the clip shape library's parse error (com.clip.shape, no served artifact): a shape
 * file that does not follow ShapeParser's format.
 */
public class ShapeParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ShapeParseException(String message) {
		super(message);
	}
}
