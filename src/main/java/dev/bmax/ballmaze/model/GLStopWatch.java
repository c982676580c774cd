package dev.bmax.ballmaze.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Clock face textured with the clock bitmap, cut into STEPS sectors. Each increment() sweeps one
 * more sector away, so the face empties over the 15 s of a blackout or stretch (a step every
 * 312 ms); putIndices() makes draw show the sectors left.
 */
public class GLStopWatch extends GLTexRect {
	public static final int STEPS = 48;
	int step;
	int indexCount;

	public GLStopWatch(float radius) {
		super();
		float[] vertices = GLCircle.fan(radius, STEPS);
		float[] texCoords = new float[(STEPS + 2) * 2];
		for (int i = 0; i < STEPS + 2; i++) {
			texCoords[i * 2] = 0.5f + vertices[i * 3] / (2 * radius);
			texCoords[i * 2 + 1] = 0.5f - vertices[i * 3 + 1] / (2 * radius);
		}
		vertexBuffer = GLTexRect.makeFloatBuffer(vertices);
		textureBuffer = GLTexRect.makeFloatBuffer(texCoords);
		indexBuffer = ByteBuffer.allocateDirect(STEPS * 3);
		putIndices();
	}

	/** Sweeps one more sector away, up to the whole face. */
	public void increment() {
		if (step < STEPS)
			step++;
	}

	/** Shows the whole face again. */
	public void reset() {
		step = 0;
	}

	/** Fills the index buffer with the triangles of the sectors not yet swept. */
	public void putIndices() {
		((Buffer) indexBuffer).clear();
		for (int sector = step; sector < STEPS; sector++) {
			indexBuffer.put((byte) 0);
			indexBuffer.put((byte) (sector + 1));
			indexBuffer.put((byte) (sector + 2));
		}
		indexCount = indexBuffer.position();
		((Buffer) indexBuffer).position(0);
	}

	@Override
	public void draw(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
