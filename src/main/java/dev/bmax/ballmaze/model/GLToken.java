package dev.bmax.ballmaze.model;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A coin-shaped token: textured front and back discs joined by a colored side.
 */
public class GLToken {
	/**
	 * Must equal the number of TEX_* constants, which index textures and are the valid texType
	 * values.
	 */
	public static final int NUM_TEXTURES = 6;
	
	public static final int TEX_CHECKPOINT = 0x00;
	public static final int TEX_TRAP = 0x01;
	public static final int TEX_TELEPORT = 0x02;
	public static final int TEX_TURN = 0x03;
	public static final int TEX_BLACKOUT = 0x04;
	public static final int TEX_EXPANSION = 0x05;
	
	//geometric variables
	final int NUM_EDGES = 16;
	final float RADIUS = 0.35f;
	final float WIDTH = 0.07f;

	//color
	final float R = 0.8f;
	final float G = 0.584f;
	final float B = 0.059f;
	final float A = 1.0f;
	
	int[] textures = new int[NUM_TEXTURES];
	
	FloatBuffer frontVertexBuffer, backVertexBuffer, sideVertexBuffer;
	FloatBuffer colorBuffer;
	FloatBuffer textureBuffer;
	
	public GLToken() {
		//vertex buffer: (1 + NUM_EDGES + 1) * 3
		float[] frontVBuf = new float[(1 + NUM_EDGES + 1)*3];
		float[] backVBuf = new float[(1 + NUM_EDGES + 1)*3];
		// One front/back pair per rim point plus a closing pair: 17 * 2 = 34 strip vertices.
		float[] sideVBuf = new float[(NUM_EDGES + 1)*2*3];
		float[] colorBuf = new float[(NUM_EDGES + 1)*2*4];
		float[] textureBuf = new float[(1 + NUM_EDGES + 1)*2];
		//center vertices: (0,0)
		frontVBuf[0] = 0; frontVBuf[1] = 0; frontVBuf[2] = WIDTH;
		backVBuf[0] = 0; backVBuf[1] = 0; backVBuf[2] = -WIDTH;
		//texture center is (0.5, 0.5), around which a circle is mapped
		textureBuf[0] = 0.5f; textureBuf[1] = 0.5f;
		
		int cvertNdx = 3;
		int svertNdx = 0;
		int colorNdx = 0;
		int texNdx = 2;
		//go around the center, starting from the east, counter-clock wise
		for (float angle=0; angle < 360.0f; angle+=360.0f/NUM_EDGES) {
			float radian = angle*((float)Math.PI/180.0f);
			//x,y: point on the border of the circle
			float x = (float)Math.cos(radian);
			float y = (float)Math.sin(radian);

			//front vertices
			frontVBuf[cvertNdx+0] = x*RADIUS;
			frontVBuf[cvertNdx+1] = y*RADIUS;
			frontVBuf[cvertNdx+2] = WIDTH;
			
			sideVBuf[svertNdx+0] = frontVBuf[cvertNdx+0];
			sideVBuf[svertNdx+1] = frontVBuf[cvertNdx+1];
			sideVBuf[svertNdx+2] = frontVBuf[cvertNdx+2];
			
			//back vertices
			backVBuf[cvertNdx+0] = x*RADIUS;
			backVBuf[cvertNdx+1] = y*RADIUS;
			backVBuf[cvertNdx+2] = -WIDTH;

			sideVBuf[svertNdx+3] = backVBuf[cvertNdx+0];
			sideVBuf[svertNdx+4] = backVBuf[cvertNdx+1];
			sideVBuf[svertNdx+5] = backVBuf[cvertNdx+2];
			
			colorBuf[colorNdx+0] = R; colorBuf[colorNdx+1] = G;
			colorBuf[colorNdx+2] = B; colorBuf[colorNdx+3] = A;
			colorBuf[colorNdx+4] = R; colorBuf[colorNdx+5] = G;
			colorBuf[colorNdx+6] = B; colorBuf[colorNdx+7] = A;

			// Maps the unit circle into the [0,1] texture square, e.g. angle 0 gives (1, 0.5).
			textureBuf[texNdx+0] = 0.5f * (1+x);
			textureBuf[texNdx+1] = 0.5f * (1+y);
			
			cvertNdx += 3;
			svertNdx += 6;
			colorNdx += 8;
			texNdx+=2;
		}
		//finish it by coming back to the first point
		frontVBuf[cvertNdx+0] = frontVBuf[3];
		frontVBuf[cvertNdx+1] = frontVBuf[4];
		frontVBuf[cvertNdx+2] = frontVBuf[5];

		backVBuf[cvertNdx+0] = backVBuf[3];
		backVBuf[cvertNdx+1] = backVBuf[4];
		backVBuf[cvertNdx+2] = backVBuf[5];

		sideVBuf[svertNdx+0] = frontVBuf[cvertNdx+0];
		sideVBuf[svertNdx+1] = frontVBuf[cvertNdx+1];
		sideVBuf[svertNdx+2] = frontVBuf[cvertNdx+2];
		
		sideVBuf[svertNdx+3] = backVBuf[cvertNdx+0];
		sideVBuf[svertNdx+4] = backVBuf[cvertNdx+1];
		sideVBuf[svertNdx+5] = backVBuf[cvertNdx+2];
		
		colorBuf[colorNdx+0] = R; colorBuf[colorNdx+1] = G;
		colorBuf[colorNdx+2] = B; colorBuf[colorNdx+3] = A;
		colorBuf[colorNdx+4] = R; colorBuf[colorNdx+5] = G;
		colorBuf[colorNdx+6] = B; colorBuf[colorNdx+7] = A;

		// Offsets 2 and 3 hold the first rim texture coordinate.
		textureBuf[texNdx+0] = textureBuf[2];
		textureBuf[texNdx+1] = textureBuf[3];
		
		frontVertexBuffer = GLToken.makeFloatBuffer(frontVBuf);
		backVertexBuffer = GLToken.makeFloatBuffer(backVBuf);
		sideVertexBuffer = GLToken.makeFloatBuffer(sideVBuf);
		colorBuffer = GLToken.makeFloatBuffer(colorBuf);
		textureBuffer = GLToken.makeFloatBuffer(textureBuf);
	}
	
	/**
	 * texType must be 0 to NUM_TEXTURES-1. GL_TEXTURE_2D is not enabled here, so texturing depends
	 * on state the caller leaves.
	 */
	public void draw(GL10 gl, int texType) {
		//first draw the front.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[texType]);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, frontVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		// NUM_EDGES + 2 = 18 vertices, the center plus the closed rim.
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, NUM_EDGES+2);
		
		//then draw the back
		gl.glFrontFace(GL10.GL_CW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, backVertexBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, NUM_EDGES+2);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		
		//finally draw the side
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, sideVertexBuffer);
		// (NUM_EDGES + 1) * 2 = 34, matching sideVBuf.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, (NUM_EDGES+1)*2);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	/**
	 * texImage needs at least NUM_TEXTURES bitmaps, in TEX_* order.
	 */
	public void createTexture(GL10 gl, Bitmap[] texImage) {
		gl.glGenTextures(NUM_TEXTURES, textures, 0);
		for (int i=0; i < textures.length;++i) {
			//bind a texture's location
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
			
			//and also input data into the newly bound texture object
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texImage[i], 0);

			//set the resizing filters
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		}
	}
	
	/**
	 * create FloatBuffer which is accepted by OpenGL ES methods
	 * from a float-type array
	 * @param arr array which is originally intended to be set as vertices, color,...
	 * @return a FloatBuffer which has the content of <code>arr</code>
	 */
	static FloatBuffer makeFloatBuffer(float[] arr) {
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;
	}
}
