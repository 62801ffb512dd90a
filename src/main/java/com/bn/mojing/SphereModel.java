/*
 * Builds a textured sphere of the given radius as indexed triangles and draws it with a minimal
 * texture-sampling shader. The constructor fills direct buffers with positions, texture
 * coordinates and 16-bit indices, then compiles the program and looks up its handles, so it needs
 * a current GLES 2.0 context. drawSelf applies the three angle fields to MatrixState, uploads the
 * final matrix and draws iCount indices with texId bound on unit 0.
 */
package com.bn.mojing;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

//外面有纹理的球
public class SphereModel {
	static double NV_PI = 3.141592653589793;
	int mProgram;// 自定义渲染管线程序id
	int muMVPMatrixHandle;// 总变换矩阵引用
	int maPositionHandle; // 顶点位置属性引用
	int maTexCoorHandle; // 顶点纹理坐标属性引用

	FloatBuffer mVertexBuffer;// 顶点坐标数据缓冲
	FloatBuffer mTexCoorBuffer;// 顶点纹理坐标数据缓冲
	ShortBuffer indexBuffer;	// 顶点索引缓冲

	float xAngle = 0;// 绕x轴旋转的角度
	float yAngle = 0;// 绕y轴旋转的角度
	float zAngle = 0;// 绕z轴旋转的角度
	/**
	 * Number of indices in indexBuffer, set by creatSphere and passed to glDrawElements.
	 */
	int iCount;

	public SphereModel(float radius) {
		iCount = 0;
		creatSphere(radius);

		//vertex shader代码
		final String vertexShader = 
				"uniform mat4 uMVPMatrix;" + // 总变换矩阵
						"attribute vec3 aPosition;" + // 顶点位置
						"attribute vec2 aTexCoor;" + // 顶点纹理
						"varying vec2 vTextureCoord;" + // 用于传递给片元着色器的变量
						"void main(){" + 
						"   gl_Position = uMVPMatrix * vec4(aPosition,1);"+ // 根据总变换矩阵计算此次绘制此顶点位置 vec3转为vec4
						"   vTextureCoord = aTexCoor;" + // 将接收的纹理传递给片元着色器
						"}";

		//fragment shader代码
		final String fragmentShader = 
				"precision mediump float;" + 
						"uniform sampler2D sTexture;" + // 纹理内容数据
						"varying vec2 vTextureCoord;" + // 接收从顶点着色器过程成传递过来的参数
						"void main(){" + 
						"   vec4 finalColor=texture2D(sTexture, vTextureCoord);" + // 给此片元从纹理中采样出颜色值
						"   gl_FragColor = finalColor;" + 
						"}";

		initShader(vertexShader, fragmentShader);
	}

	public void creatSphere(float R) {
		int nRings = 15;
		// With 15 rings this gives 60 longitude steps and 30 latitude bands, so 31 rings of 61
		// vertices, 1891 vertices in all.
		int nSegments = 4 * nRings;
		int nVerSegments = 2 * nRings;
		//预先计算sin、cos值

		ArrayList<Float> sin_save = new ArrayList<Float>(); 
		ArrayList<Float> cos_save = new ArrayList<Float>(); 

		double da = NV_PI / 2.0;
		// Step is PI/30, 6 degrees, so 60 steps span the full circle from the start angle PI/2.
		double d_theta = (NV_PI / (nSegments / 2)) ;
		for (int i = 0; i < nSegments; i++) {
			cos_save.add((float)Math.cos(da));
			sin_save.add((float)Math.sin(da));
			da += d_theta;
		}
		// Repeating entry 0 as entry 60 closes each ring on a seam vertex that gets texture X 0
		// instead of 1.
		cos_save.add(cos_save.get(0));
		sin_save.add(sin_save.get(0));

		//球顶点数据数组
		da = NV_PI / 2.0;// 天顶角
		double db = NV_PI / nVerSegments;

		ArrayList<Float> alVertex = new ArrayList<Float>();  	//单片顶点数据List
		ArrayList<Float> alTextuer = new ArrayList<Float>(); 	//单片纹理坐标List

		ArrayList<Float> alpointpos = new ArrayList<Float>(); 	//单片顶点数据List

		double tempr, tempy; 
		for (int i = 0; i <= nVerSegments; i++) {
			float nTexY = (float) i / (float) nVerSegments;
			if (i == 0) {
				tempr = 0;
				tempy = R;
			} else if (i == nVerSegments) {
				tempr = 0;
				tempy = -R;
			} else {
				// da starts at PI/2 and drops by PI/30 per ring, so ring 15 has da 0 and lies on
				// the equator with radius R.
				tempr = R * Math.cos(da);// 求这个圆周的半径
				tempy = R * Math.sin(da);// 求这个圆周的高度
			}

			float nTexX = 0;
			for (int k = 0; k <= nSegments; k++) { // 求圆周上各顶点的纹理
				// X runs from 1 at k 0 to 0 at k 60; Y runs from 0 at the top ring to 1 at the
				// bottom.
				nTexX = (float) (nSegments - k) / (float) nSegments;
				float z = (float) (cos_save.get(k) * tempr);
				float x = (float) (sin_save.get(k) * tempr);
				alVertex.add(x);
				alVertex.add((float) tempy);
				alVertex.add(z);

				alTextuer.add(nTexX);
				alTextuer.add(nTexY);
			}
			da -= db;
		}

		float[] vertices = new float[alVertex.size()];
		for (int i = 0; i < alVertex.size(); i++) {
			vertices[i] = alVertex.get(i);
		}
		float[] textures = new float[alTextuer.size()];
		for (int i = 0; i < alTextuer.size(); i++) {
			textures[i] = alTextuer.get(i);
		}

		//创建顶点坐标数据缓冲  vertices.length*4是因为一个浮点数四个字节
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());// 设置字节顺序
		mVertexBuffer = vbb.asFloatBuffer();// 转换为Float型缓冲
		mVertexBuffer.put(vertices); // 向缓冲区中放入顶点坐标数据
		mVertexBuffer.position(0); // 设置缓冲区的起始位置

		//创建纹理坐标数据缓冲
		ByteBuffer tbb = ByteBuffer.allocateDirect(textures.length * 4);
		tbb.order(ByteOrder.nativeOrder());// 设置字节顺序
		mTexCoorBuffer = tbb.asFloatBuffer();// 转换为Float型缓冲
		mTexCoorBuffer.put(textures);// 向缓冲区中放入纹理坐标数据
		mTexCoorBuffer.position(0);// 设置缓冲区起始位置

		//创建索引缓冲
		ArrayList<Integer> alIndex = new ArrayList<Integer>(); 
		int nVcountPer = nSegments + 1;
		for (int ys = 0; ys < nVerSegments; ys++) {
			for (int xs = 0; xs < nSegments; xs++) {
				// Each quad joins N00 and N00+1 on ring ys with N10 and N10+1 on ring ys+1; in the
				// top band all ring-0 vertices sit on the pole, so the second triangle has zero
				// area.
				int N10 = (ys + 1) * nVcountPer + xs;
				int N00 = ys * nVcountPer + xs;
				alIndex.add(N00);
				alIndex.add(N10 + 1);
				alIndex.add(N10);

				alIndex.add(N00);
				alIndex.add(N00 + 1);
				alIndex.add(N10 + 1);
			}
		}

		iCount = alIndex.size();

		// shortValue holds index values up to 32767; the largest here is 30*61+60 = 1890.
		short[] indices = new short[iCount];
		for (int i = 0; i < iCount; i++) {
			indices[i] = alIndex.get(i).shortValue();
		}

		ByteBuffer ibb = ByteBuffer.allocateDirect(iCount * 2);
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
	}

	public void initShader(String vertexShader, String fragmentShader) {
		mProgram = ShaderUtil.createProgram(vertexShader, fragmentShader);// 基于顶点着色器与片元着色器创建程序
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");// 获取程序中顶点位置属性引用
		maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");// 获取程序中顶点纹理坐标属性引用
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");// 获取程序中总变换矩阵引用
	}

	public void drawSelf(int texId) {
		// The rotations go into MatrixState before getFinalMatrix is read, so they shape the
		// matrix uploaded below.
		MatrixState.rotate(xAngle, 1, 0, 0);// 沿X轴旋转
		MatrixState.rotate(yAngle, 0, 1, 0);// 沿Y轴旋转
		MatrixState.rotate(zAngle, 0, 0, 1);// 沿Z轴旋转

		GLES20.glUseProgram(mProgram); // 指定使用某套着色器程序
		// 将最终变换矩阵传入着色器程序
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false,	MatrixState.getFinalMatrix(), 0);
		// 为画笔指定顶点位置数据
		GLES20.glVertexAttribPointer(maPositionHandle,	3, GLES20.GL_FLOAT, false,	3 * 4, mVertexBuffer);
		// 为画笔指定顶点纹理坐标数据
		GLES20.glVertexAttribPointer(maTexCoorHandle, 2,	GLES20.GL_FLOAT, false, 2 * 4, mTexCoorBuffer);

		GLES20.glEnableVertexAttribArray(maPositionHandle);    			// 允许顶点位置数据数组
		GLES20.glEnableVertexAttribArray(maTexCoorHandle); 

		// 绑定纹理
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);// 设置当前活动的纹理单元为纹理单元0
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);// 绑定纹理	        

		// 绘制
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, iCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
	}
}
