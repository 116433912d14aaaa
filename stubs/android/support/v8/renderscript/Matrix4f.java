package android.support.v8.renderscript;

/**
 * Stands in for the support RenderScript runtime's Matrix4f: a 4x4 float matrix, column i and row j at
 * index i * 4 + j, starting as the identity.
 */
public class Matrix4f {
	final float[] mMat = new float[16];

	public Matrix4f() {
		for (int i = 0; i < 4; i++) {
			mMat[i * 4 + i] = 1.f;
		}
	}

	public void set(int i, int j, float v) {
		mMat[i * 4 + j] = v;
	}
}
