package dev.bmax.ballmaze.model;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Textured sphere of the ball. Each texture is a face of the bill; changeMood() shows the next one.
 */
public class GLBall {
	final int vertexCount;
	FloatBuffer vertexBuffer;
	FloatBuffer normalBuffer;
	FloatBuffer textureBuffer;
	int[] textures = new int[0];
	int mood;

	/**
	 * @param stacks bands from pole to pole
	 * @param slices segments around the axis
	 * @param radius radius of the sphere
	 */
	public GLBall(int stacks, int slices, float radius) {
		vertexCount = stacks * slices * 6;
		float[] vertices = new float[vertexCount * 3];
		float[] normals = new float[vertexCount * 3];
		float[] texCoords = new float[vertexCount * 2];
		// each band cell is two triangles; the corner offsets (stack, slice) in drawing order
		int[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 0}, {1, 1}, {0, 1}};
		int v = 0;
		for (int stack = 0; stack < stacks; stack++) {
			for (int slice = 0; slice < slices; slice++) {
				for (int[] c : corners) {
					float s = (float) (slice + c[1]) / slices;
					float t = (float) (stack + c[0]) / stacks;
					double phi = Math.PI * t;
					double theta = 2 * Math.PI * s;
					float nx = (float) (Math.sin(phi) * Math.cos(theta));
					float ny = (float) (Math.sin(phi) * Math.sin(theta));
					float nz = (float) Math.cos(phi);
					normals[v * 3] = nx;
					normals[v * 3 + 1] = ny;
					normals[v * 3 + 2] = nz;
					vertices[v * 3] = nx * radius;
					vertices[v * 3 + 1] = ny * radius;
					vertices[v * 3 + 2] = nz * radius;
					texCoords[v * 2] = s;
					texCoords[v * 2 + 1] = t;
					v++;
				}
			}
		}
		vertexBuffer = GLTexRect.makeFloatBuffer(vertices);
		normalBuffer = GLTexRect.makeFloatBuffer(normals);
		textureBuffer = GLTexRect.makeFloatBuffer(texCoords);
	}

	/** Makes one texture for each face in texImages. */
	public void createTexture(GL10 gl, Bitmap[] texImages) {
		textures = new int[texImages.length];
		gl.glGenTextures(textures.length, textures, 0);
		for (int i = 0; i < textures.length; i++) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texImages[i], 0);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		}
	}

	/** Shows the next face of the bill; called on a hard bounce. */
	public void changeMood() {
		if (textures.length > 0)
			mood = (mood + 1) % textures.length;
	}

	public void draw(GL10 gl) {
		if (textures.length > 0)
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[mood]);
		GLWall.drawLit(gl, vertexBuffer, normalBuffer, textureBuffer, vertexCount);
	}
}
