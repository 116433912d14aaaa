package android.support.v8.renderscript;

/**
 * Stands in for the support RenderScript runtime's BaseObj: the common type of the objects a
 * script global can hold (allocations, samplers).
 */
public class BaseObj {
	final RenderScript mRS;

	BaseObj(RenderScript rs) {
		mRS = rs;
	}

	/** Frees the object's memory at once; here the garbage collector frees it. */
	public void destroy() {
	}
}
