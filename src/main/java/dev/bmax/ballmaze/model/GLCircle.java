package dev.bmax.ballmaze.model;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Filled disc in the z = 0 plane: the blackout's stencil mask around the ball.
 */
public class GLCircle {
	static final int NUM_EDGES = 32;
	FloatBuffer vertexBuffer;

	public GLCircle(float radius) {
		vertexBuffer = GLTexRect.makeFloatBuffer(fan(radius, NUM_EDGES));
	}

	/**
	 * Vertices of a triangle fan: the centre, then edges + 1 points around it counter-clockwise,
	 * the last one closing the rim on the first.
	 */
	static float[] fan(float radius, int edges) {
		float[] vertices = new float[(edges + 2) * 3];
		for (int i = 0; i <= edges; i++) {
			double angle = 2 * Math.PI * i / edges;
			vertices[(i + 1) * 3] = (float) Math.cos(angle) * radius;
			vertices[(i + 1) * 3 + 1] = (float) Math.sin(angle) * radius;
		}
		return vertices;
	}

	public void draw(GL10 gl) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, NUM_EDGES + 2);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
