package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in for the support RenderScript runtime's Allocation: its cells are kept in a Java byte
 * array, cell after cell in X then Y order, each the size of the type's element (a pixel holds the
 * bitmap's four bytes).
 */
public class Allocation extends BaseObj {
	public static final int USAGE_SCRIPT = 0x0001;
	public static final int USAGE_GRAPHICS_TEXTURE = 0x0002;

	public enum MipmapControl {
		MIPMAP_NONE,
		MIPMAP_FULL,
		MIPMAP_ON_SYNC_TO_TEXTURE
	}

	private final Type type;
	final byte[] cells;

	private Allocation(RenderScript rs, Type type) {
		super(rs);
		this.type = type;
		cells = new byte[type.getCount() * type.getElement().getBytesSize()];
	}

	public static Allocation createTyped(RenderScript rs, Type type, MipmapControl mips, int usage) {
		return new Allocation(rs, type);
	}

	/** An RGBA_8888 allocation the size of the bitmap, holding its pixels. */
	public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
		Type type = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(b.getWidth()).setY(b.getHeight()).create();
		Allocation allocation = new Allocation(rs, type);
		allocation.copyFrom(b);
		return allocation;
	}

	public Type getType() {
		return type;
	}

	private void checkBitmap(Bitmap b) {
		if (b.getWidth() != type.getX() || b.getHeight() != Math.max(type.getY(), 1)) {
			throw new RSRuntimeException("Cannot update allocation from bitmap, sizes mismatch");
		}
	}

	/** Takes the bitmap's raw pixel bytes, as they lie in its memory. */
	public void copyFrom(Bitmap b) {
		checkBitmap(b);
		b.copyPixelsToBuffer(ByteBuffer.wrap(cells));
	}

	/** Writes the cells into the bitmap's memory, mutable or not, as the runtime does. */
	public void copyTo(Bitmap b) {
		checkBitmap(b);
		b.copyPixelsFromBuffer(ByteBuffer.wrap(cells));
	}

	/** Takes all cells of an allocation of the same type. */
	public void copyFrom(Allocation a) {
		System.arraycopy(a.cells, 0, cells, 0, cells.length);
	}

	public void copyFrom(float[] d) {
		ByteBuffer.wrap(cells).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().put(d);
	}

	/** Copies a w by h block of cells from data, starting at (dataXoff, dataYoff), to (xoff, yoff). */
	public void copy2DRangeFrom(int xoff, int yoff, int w, int h, Allocation data, int dataXoff, int dataYoff) {
		int size = type.getElement().getBytesSize();
		int rowBytes = w * size;
		for (int row = 0; row < h; row++) {
			System.arraycopy(data.cells, ((dataYoff + row) * data.type.getX() + dataXoff) * size,
					cells, ((yoff + row) * type.getX() + xoff) * size, rowBytes);
		}
	}
}
