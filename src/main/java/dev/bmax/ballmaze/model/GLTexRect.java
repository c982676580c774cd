package dev.bmax.ballmaze.model;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Textured square drawn with GL10 fixed-function calls; textures[0] is 0 until createTexture has
 * run on the GL thread.
 */
public class GLTexRect {
	FloatBuffer vertexBuffer;
	ByteBuffer indexBuffer;
	FloatBuffer textureBuffer;
	int[] textures = new int[1];
	
	public GLTexRect() {
		// Two triangles, 0-1-2 and 3-2-1, share the diagonal between vertex 1 (0.75, 0.75) and
		// vertex 2 (-0.75, -0.75).
		byte[] indices = {0, 1, 2, 3, 2, 1};
		//a rectangle spanning from -0.75 to 0.75 on both axes
		vertexBuffer = GLTexRect.makeFloatBuffer(new float[]{
			 0.75f, -0.75f, 0.0f,
			 0.75f,  0.75f, 0.0f,
			-0.75f, -0.75f, 0.0f,
			-0.75f,  0.75f, 0.0f
		});
		// One byte per index, so byte order does not matter here, unlike the float buffers.
		indexBuffer = ByteBuffer.allocateDirect(indices.length);
		indexBuffer.put(indices);
		((Buffer) indexBuffer).position(0);
		
		// Texture s follows vertex y and texture t grows as vertex x falls, e.g. vertex 1 (0.75,
		// 0.75) gets (1, 0).
		textureBuffer = GLTexRect.makeFloatBuffer(new float[]{
				0f, 0f,
				1f, 0f,
				0f, 1f,
				1f, 1f
		});
	}
	
	/**
	 * Needs createTexture first. GL_TEXTURE_2D is left enabled after drawing.
	 */
	public void draw(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		// The count is the index buffer's limit: 6 here, fewer where a subclass fills less of it.
		gl.glDrawElements(GL10.GL_TRIANGLES, indexBuffer.limit(), GL10.GL_UNSIGNED_BYTE, indexBuffer);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	public void createTexture(GL10 gl, Bitmap texImage) {
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texImage, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
	}
	
	/**
	 * create FloatBuffer which is accepted by OpenGL ES methods
	 * from a float-type array
	 * @param arr array which is originally intended to be set as vertices, color,...
	 * @return a FloatBuffer which has the content of <code>arr</code>
	 */
	static FloatBuffer makeFloatBuffer(float[] arr) {
		// 4 bytes per float. Native order is needed so GL reads the floats unswapped.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;
	}
}
