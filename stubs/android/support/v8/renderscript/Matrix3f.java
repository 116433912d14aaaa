package android.support.v8.renderscript;

/**
 * Stands in for the support RenderScript runtime's Matrix3f: a 3x3 float matrix, column i and row j at
 * index i * 3 + j, starting as the identity.
 */
public class Matrix3f {
	final float[] mMat = new float[9];

	public Matrix3f() {
		for (int i = 0; i < 3; i++) {
			mMat[i * 3 + i] = 1.f;
		}
	}

	public void set(int i, int j, float v) {
		mMat[i * 3 + j] = v;
	}
}
