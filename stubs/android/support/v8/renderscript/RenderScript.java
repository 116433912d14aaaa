package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stands in for the support RenderScript runtime's context. No driver runs here: scripts and
 * allocations work on Java arrays in this package.
 */
public class RenderScript {
	private final Context applicationContext;

	private RenderScript(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static RenderScript create(Context context) {
		return new RenderScript(context);
	}

	public final Context getApplicationContext() {
		return applicationContext;
	}
}
