package android.support.v8.renderscript;

/**
 * Stands in for the support RenderScript runtime's FieldPacker: packs script global values into a
 * byte array, little-endian, as the script lays them out.
 */
public class FieldPacker {
	private final byte[] data;
	private int pos;

	public FieldPacker(int len) {
		data = new byte[len];
	}

	public void reset() {
		pos = 0;
	}

	byte[] getData() {
		return data;
	}

	private void addBytes(long v, int count) {
		for (int i = 0; i < count; i++) {
			data[pos++] = (byte) (v >> (8 * i));
		}
	}

	public void addI32(int v) {
		addBytes(v, 4);
	}

	public void addI32(Int2 v) {
		addI32(v.x);
		addI32(v.y);
	}

	public void addU32(long v) {
		addBytes(v, 4);
	}

	public void addU32(Long2 v) {
		addU32(v.x);
		addU32(v.y);
	}

	public void addF32(float v) {
		addI32(Float.floatToRawIntBits(v));
	}

	public void addF32(Float2 v) {
		addF32(v.x);
		addF32(v.y);
	}

	public void addBoolean(boolean v) {
		data[pos++] = (byte) (v ? 1 : 0);
	}

	public void addMatrix(Matrix3f v) {
		for (float f : v.mMat) {
			addF32(f);
		}
	}

	public void addMatrix(Matrix4f v) {
		for (float f : v.mMat) {
			addF32(f);
		}
	}
}
