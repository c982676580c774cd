package dev.bmax.ballmaze.model;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Textured block filling one maze cell: a top face and four sides, standing from the floor
 * (z = -0.25) to z = 0.5. The bottom is never seen and is left out.
 */
public class GLWall extends GLTexRect {
	static final float LOW = -0.25f;
	static final float HIGH = 0.5f;
	// corners of the cell, counter-clockwise seen from above
	static final float[][] CORNERS = {{-0.5f, -0.5f}, {0.5f, -0.5f}, {0.5f, 0.5f}, {-0.5f, 0.5f}};
	static final int VERTEX_COUNT = 5 * 6;

	FloatBuffer normalBuffer;

	public GLWall() {
		super();
		float[] vertices = new float[VERTEX_COUNT * 3];
		float[] normals = new float[VERTEX_COUNT * 3];
		float[] texCoords = new float[VERTEX_COUNT * 2];
		int v = 0;
		// top face: two triangles at z = HIGH
		int[] top = {0, 1, 2, 0, 2, 3};
		for (int corner : top) {
			float[] xyz = {CORNERS[corner][0], CORNERS[corner][1], HIGH};
			float[] n = {0, 0, 1};
			v = putVertex(vertices, normals, texCoords, v, xyz, n, CORNERS[corner][0] + 0.5f, 0.5f - CORNERS[corner][1]);
		}
		// sides: from each corner to the next, bottom and top edges
		for (int side = 0; side < 4; side++) {
			float[] a = CORNERS[side];
			float[] b = CORNERS[(side + 1) % 4];
			float[] n = {b[1] - a[1], a[0] - b[0], 0};
			float[][] quad = {{a[0], a[1], LOW, 0, 1}, {b[0], b[1], LOW, 1, 1}, {b[0], b[1], HIGH, 1, 0},
					{a[0], a[1], LOW, 0, 1}, {b[0], b[1], HIGH, 1, 0}, {a[0], a[1], HIGH, 0, 0}};
			for (float[] q : quad)
				v = putVertex(vertices, normals, texCoords, v, q, n, q[3], q[4]);
		}
		vertexBuffer = GLTexRect.makeFloatBuffer(vertices);
		normalBuffer = GLTexRect.makeFloatBuffer(normals);
		textureBuffer = GLTexRect.makeFloatBuffer(texCoords);
	}

	static int putVertex(float[] vertices, float[] normals, float[] texCoords, int v, float[] xyz, float[] n,
			float s, float t) {
		for (int i = 0; i < 3; i++) {
			vertices[v * 3 + i] = xyz[i];
			normals[v * 3 + i] = n[i];
		}
		texCoords[v * 2] = s;
		texCoords[v * 2 + 1] = t;
		return v + 1;
	}

	@Override
	public void draw(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		drawLit(gl, vertexBuffer, normalBuffer, textureBuffer, VERTEX_COUNT);
	}

	/**
	 * Draws textured triangles with their normals, after the caller has bound the texture.
	 */
	static void drawLit(GL10 gl, FloatBuffer vertices, FloatBuffer normals, FloatBuffer texCoords, int count) {
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
