package com.obrara.imageframework.filter2.items.basic;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * One step of the edit history; no parameters.
 */
public class EditStep extends Effect {
	public EditStep() {
		super("Edit step");
	}
}
