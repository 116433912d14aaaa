package android.support.v8.renderscript;

/**
 * Stands in for the support RenderScript runtime's Element: the data type of one cell, its vector
 * size and its size in bytes.
 */
public class Element extends BaseObj {
	private final String dataType;
	private final int vectorSize;
	private final int bytesSize;

	private Element(RenderScript rs, String dataType, int vectorSize, int bytesSize) {
		super(rs);
		this.dataType = dataType;
		this.vectorSize = vectorSize;
		this.bytesSize = bytesSize;
	}

	public static Element U8_4(RenderScript rs) {
		return new Element(rs, "UNSIGNED_8", 4, 4);
	}

	/** The pixel kind of U8_4, compatible with it. */
	public static Element RGBA_8888(RenderScript rs) {
		return new Element(rs, "UNSIGNED_8", 4, 4);
	}

	public static Element U32(RenderScript rs) {
		return new Element(rs, "UNSIGNED_32", 1, 4);
	}

	public static Element F32(RenderScript rs) {
		return new Element(rs, "FLOAT_32", 1, 4);
	}

	public static Element BOOLEAN(RenderScript rs) {
		return new Element(rs, "BOOLEAN", 1, 1);
	}

	public static Element ALLOCATION(RenderScript rs) {
		return new Element(rs, "RS_ALLOCATION", 1, 4);
	}

	int getBytesSize() {
		return bytesSize;
	}

	/**
	 * Elements are compatible when their data type, vector size and byte size agree, whatever
	 * their kind (U8_4 and RGBA_8888 are).
	 */
	public boolean isCompatible(Element e) {
		return this == e || (dataType.equals(e.dataType) && vectorSize == e.vectorSize && bytesSize == e.bytesSize);
	}
}
