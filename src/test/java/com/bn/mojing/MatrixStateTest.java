package com.bn.mojing;

import static org.junit.Assert.assertArrayEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixStateTest {

	private static float[] apply(float[] matrix, float x, float y, float z) {
		float[] result = new float[4];
		Matrix.multiplyMV(result, 0, matrix, 0, new float[] {x, y, z, 1}, 0);
		return result;
	}

	@Test
	public void finalMatrixIsProjectionTimesViewTimesModel() {
		MatrixState.setInitStack();
		MatrixState.setProjectFrustum(-1, 1, -1, 1, 1, 3);
		float[] view = new float[16];
		Matrix.setIdentityM(view, 0);
		Matrix.translateM(view, 0, 0, 0, -2);
		MatrixState.setViewMatrix(view);

		MatrixState.pushMatrix();
		MatrixState.rotate(90, 0, 1, 0);
		// The model turns x onto -z, the view moves it 2 further, and the frustum puts z = -3 on
		// the far plane: clip (0, 0, 3, 3).
		assertArrayEquals(new float[] {0, 0, 3, 3}, apply(MatrixState.getFinalMatrix(), 1, 0, 0), 1e-5f);
		MatrixState.popMatrix();

		// After the pop the model is the identity again: x = 1 at z = -2 is on the right edge.
		assertArrayEquals(new float[] {1, 0, 1, 2}, apply(MatrixState.getFinalMatrix(), 1, 0, 0), 1e-5f);

		// The camera at the origin looking down -z gives the identity view.
		MatrixState.setCamera(0, 0, 0, 0, 0, -0.1f, 0, 1, 0);
		assertArrayEquals(new float[] {0, 2, 1, 2}, apply(MatrixState.getFinalMatrix(), 0, 2, -2), 1e-5f);
	}
}
