package android.support.v8.renderscript;

/**
 * Stands in for the support RenderScript runtime's 5x5 convolution intrinsic, working on RGBA
 * allocations: each output channel is the weighted sum of the 5x5 input cells around it (edges
 * clamped), rounded and clamped to 0..255.
 */
public class ScriptIntrinsicConvolve5x5 extends Script {
	private final float[] coefficients = new float[25];
	private Allocation input;

	private ScriptIntrinsicConvolve5x5(RenderScript rs) {
		super(rs);
	}

	public static ScriptIntrinsicConvolve5x5 create(RenderScript rs, Element e) {
		return new ScriptIntrinsicConvolve5x5(rs);
	}

	/** Row-major weights: index (dy + 2) * 5 + (dx + 2). */
	public void setCoefficients(float[] v) {
		System.arraycopy(v, 0, coefficients, 0, 25);
	}

	public void setInput(Allocation ain) {
		input = ain;
	}

	/** The result is built apart and then stored, so aout may be the input itself. */
	public void forEach(Allocation aout) {
		int width = input.getType().getX();
		int height = Math.max(input.getType().getY(), 1);
		byte[] src = input.cells;
		byte[] result = new byte[src.length];
		float[] sum = new float[4];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				sum[0] = sum[1] = sum[2] = sum[3] = 0;
				for (int dy = -2; dy <= 2; dy++) {
					int row = Math.min(Math.max(y + dy, 0), height - 1) * width;
					for (int dx = -2; dx <= 2; dx++) {
						float k = coefficients[(dy + 2) * 5 + (dx + 2)];
						int p = (row + Math.min(Math.max(x + dx, 0), width - 1)) * 4;
						for (int c = 0; c < 4; c++) {
							sum[c] += k * (src[p + c] & 0xff);
						}
					}
				}
				int o = (y * width + x) * 4;
				for (int c = 0; c < 4; c++) {
					result[o + c] = (byte) Math.min(Math.max((int) (sum[c] + 0.5f), 0), 255);
				}
			}
		}
		System.arraycopy(result, 0, aout.cells, 0, Math.min(result.length, aout.cells.length));
	}
}
