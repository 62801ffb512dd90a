/*
 * Builds a GLES 2.0 program. createProgram compiles the vertex and fragment sources through
 * loadShader, then attaches both shaders to a new program and links it. On a failure it logs the
 * GL info log through MojingSDK.LogError, deletes the failed object and returns 0, so callers must
 * test for 0. Every call here needs a current GL context on the calling thread.
 */
package com.bn.mojing;

import android.opengl.GLES20;

import com.cyveto.mojing.MojingSDK;

//加载顶点着色器与片元着色器的工具类
public class ShaderUtil {

	/**
	 * Returns 0, after writing the log through MojingSDK.LogError, when a shader does not compile.
	 */
	private static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		// The Java binding returns the status through the one-element array, and writes 0 there
		// when compilation fails.
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			// The info log is read before glDeleteShader, because it can't be read from the shader
			// once the shader is deleted.
			MojingSDK.LogError("Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/**
	 * Returns the program id, or 0 when compiling or linking fails.
	 */
	public static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (vertexShader == 0 || pixelShader == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, pixelShader);
		GLES20.glLinkProgram(program);
		int[] linkStatus = new int[1];
		// Link errors show up only here, for example a varying that the two shaders declare
		// differently.
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			MojingSDK.LogError("Could not link program: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}
}
