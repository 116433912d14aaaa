package android.support.v8.renderscript;

/**
 * Stands in for the support RenderScript runtime's Float2: a pair of float values for a script global.
 */
public class Float2 {
	public float x;
	public float y;

	public Float2(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
