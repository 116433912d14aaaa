package android.support.v8.renderscript;

/**
 * Stands in for the support RenderScript runtime's Long2: a pair of long values for a script global.
 */
public class Long2 {
	public long x;
	public long y;

	public Long2(long x, long y) {
		this.x = x;
		this.y = y;
	}
}
