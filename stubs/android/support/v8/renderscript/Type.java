package android.support.v8.renderscript;

/**
 * Stands in for the support RenderScript runtime's Type: an element and the X, Y and Z sizes of
 * an allocation. Faces and mipmaps are not built here.
 */
public class Type extends BaseObj {
	private final Element element;
	private final int x, y, z;

	Type(RenderScript rs, Element element, int x, int y, int z) {
		super(rs);
		this.element = element;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Element getElement() {
		return element;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	/** Number of cells; an unset dimension counts as 1. */
	public int getCount() {
		return Math.max(x, 1) * Math.max(y, 1) * Math.max(z, 1);
	}

	public boolean hasFaces() {
		return false;
	}

	public boolean hasMipmaps() {
		return false;
	}

	public static class Builder {
		private final RenderScript rs;
		private final Element element;
		private int x = 1, y, z;

		public Builder(RenderScript rs, Element e) {
			this.rs = rs;
			this.element = e;
		}

		public Builder setX(int value) {
			x = value;
			return this;
		}

		public Builder setY(int value) {
			y = value;
			return this;
		}

		public Type create() {
			return new Type(rs, element, x, y, z);
		}
	}
}
