package android.support.v8.renderscript;

/**
 * Stands in for the support RenderScript runtime's Int2: a pair of int values for a script global.
 */
public class Int2 {
	public int x;
	public int y;

	public Int2(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
