/*
 * Keeps one process-wide set of OpenGL matrices: a projection set by setProjectFrustum, a view set
 * by setCamera or copied from a 16-float array, and a model matrix that rotate changes and
 * pushMatrix and popMatrix save and restore. getFinalMatrix multiplies them as projection × view ×
 * model into a new array. Call setInitStack first, because the model matrix starts all zeros and
 * every product with it would be zero.
 */
package com.bn.mojing;

import android.opengl.Matrix;

import java.util.ArrayDeque;

//存储系统矩阵状态的类
public class MatrixState {
	private static float[] mProjMatrix = new float[16];// 4x4 投影矩阵
	private static float[] mVMatrix = new float[16];// 摄像机位置朝向矩阵
	private static float[] currMatrix = new float[16];// 当前变换矩阵
	private static ArrayDeque<float[]> mStack = new ArrayDeque<float[]>();// 保护变换矩阵的栈

	public static void setInitStack() {
		Matrix.setIdentityM(currMatrix, 0);
	}

	public static void pushMatrix() {
		// A copy is pushed, so later rotations of currMatrix leave the saved state unchanged.
		mStack.push(currMatrix.clone());
	}

	public static void popMatrix() {
		// The popped array itself becomes currMatrix, and popping more often than pushing throws
		// NoSuchElementException.
		currMatrix = mStack.pop();
	}

	public static void rotate(float angle, float x, float y, float z) {
		// rotateM multiplies on the right, so the rotation acts on model coordinates before the
		// transforms already in currMatrix.
		Matrix.rotateM(currMatrix, 0, angle, x, y, z);
	}

	public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz,
			float upx, float upy, float upz) {
		Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
	}

	/**
	 * Takes the SDK's head-tracking matrix as the view matrix.
	 */
	public static void setViewMatrix(float[] viewMatrix) {
		System.arraycopy(viewMatrix, 0, mVMatrix, 0, 16);
	}

	public static void setProjectFrustum(float left, float right, float bottom, float top,
			float near, float far) {
		Matrix.frustumM(mProjMatrix, 0, left, right, bottom, top, near, far);
	}

	/**
	 * Projection × view × model.
	 */
	public static float[] getFinalMatrix() {
		float[] mvMatrix = new float[16];
		float[] mvpMatrix = new float[16];
		Matrix.multiplyMM(mvMatrix, 0, mVMatrix, 0, currMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, mProjMatrix, 0, mvMatrix, 0);
		return mvpMatrix;
	}
}
