package android.support.v8.renderscript;

import android.content.res.Resources;

/**
 * Stands in for the support RenderScript runtime's ScriptC, the base of the bindings of compiled
 * scripts. The script's raw resource is not loaded (there is none here, so its id is 0).
 */
public class ScriptC extends Script {
	protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
		super(rs);
	}
}
