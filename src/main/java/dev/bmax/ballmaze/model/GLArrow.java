package dev.bmax.ballmaze.model;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Flat arrow pointing down the y axis, drawn untextured; the renderer turns it toward the finish.
 */
public class GLArrow {
	static final int VERTEX_COUNT = 9;
	FloatBuffer vertexBuffer;

	public GLArrow() {
		vertexBuffer = GLTexRect.makeFloatBuffer(new float[]{
			// head
			 0.0f, -0.5f, 0.0f,
			 0.3f,  0.0f, 0.0f,
			-0.3f,  0.0f, 0.0f,
			// shaft: two triangles
			-0.1f,  0.0f, 0.0f,
			 0.1f,  0.0f, 0.0f,
			 0.1f,  0.5f, 0.0f,
			-0.1f,  0.0f, 0.0f,
			 0.1f,  0.5f, 0.0f,
			-0.1f,  0.5f, 0.0f
		});
	}

	public void draw(GL10 gl) {
		gl.glColor4f(1.0f, 0.8f, 0.0f, 0.8f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, VERTEX_COUNT);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}
}
