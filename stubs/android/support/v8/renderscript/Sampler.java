package android.support.v8.renderscript;

/**
 * Stands in for the support RenderScript runtime's Sampler: how a script reads an allocation
 * between cells. Only the clamped linear sampler is asked for.
 */
public class Sampler extends BaseObj {
	private Sampler(RenderScript rs) {
		super(rs);
	}

	public static Sampler CLAMP_LINEAR(RenderScript rs) {
		return new Sampler(rs);
	}
}
