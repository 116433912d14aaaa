package android.support.v8.renderscript;

/**
 * Stands in for the support RenderScript runtime's unchecked error.
 */
public class RSRuntimeException extends RuntimeException {
	public RSRuntimeException(String message) {
		super(message);
	}
}
