package dev.bmax.ballmaze.model;

/**
 * Textured tile of one maze cell, centred on the cell and lying a ball radius below the ball's
 * centre. The finish cell uses one with its own texture.
 */
public class GLFloor extends GLTexRect {

	public GLFloor() {
		super();
		// the same two triangles as GLTexRect, on a 1x1 cell at z = -0.25
		vertexBuffer = GLTexRect.makeFloatBuffer(new float[]{
			 0.5f, -0.5f, -0.25f,
			 0.5f,  0.5f, -0.25f,
			-0.5f, -0.5f, -0.25f,
			-0.5f,  0.5f, -0.25f
		});
	}
}
