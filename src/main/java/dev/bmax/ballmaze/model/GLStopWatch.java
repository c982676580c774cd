package dev.bmax.ballmaze.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Clock face textured with the clock bitmap, cut into STEPS sectors. Each increment() sweeps one
 * more sector away, so the face empties over the 15 s of a blackout or stretch (a step every
 * 312 ms); putIndices() makes draw show the sectors left.
 */
public class GLStopWatch extends GLTexRect {
	public static final int STEPS = 48;
	int step;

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
		// the limit marks the indices filled, which GLTexRect.draw draws
		((Buffer) indexBuffer).flip();
	}
}
