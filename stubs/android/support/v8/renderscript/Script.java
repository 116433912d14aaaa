package android.support.v8.renderscript;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the support RenderScript runtime's Script. The globals a binding sets are kept by
 * index. The compiled kernels are not here, so a launch copies its input to its output and leaves
 * an allocation that is both (or the only one given) as it is.
 */
public class Script extends BaseObj {
	private final Map<Integer, Object> vars = new HashMap<Integer, Object>();

	/** Launch range; none is ever set, so a launch covers every cell. */
	public static final class LaunchOptions {
	}

	Script(RenderScript rs) {
		super(rs);
	}

	public void setVar(int index, float v) {
		vars.put(index, v);
	}

	public void setVar(int index, BaseObj o) {
		vars.put(index, o);
	}

	public void setVar(int index, FieldPacker v) {
		vars.put(index, v.getData().clone());
	}

	protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
		if (ain != null && aout != null && ain != aout) {
			System.arraycopy(ain.cells, 0, aout.cells, 0, Math.min(ain.cells.length, aout.cells.length));
		}
	}
}
