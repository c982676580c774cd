package dev.bmax.ballmaze.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * One digit of the clock: a square whose texture is the digit, written from text in the title's
 * font. The clock is drawn turned by 180 degrees, so the texture is laid on turned back.
 */
public class GLDigit extends GLTexRect {
	static final int TEX_SIZE = 64;
	Context context;
	int[] digitTextures = new int[10];

	public GLDigit(Context context) {
		super();
		this.context = context;
		vertexBuffer = GLTexRect.makeFloatBuffer(new float[]{
			 0.25f, -0.25f, 0.0f,
			 0.25f,  0.25f, 0.0f,
			-0.25f, -0.25f, 0.0f,
			-0.25f,  0.25f, 0.0f
		});
		textureBuffer = GLTexRect.makeFloatBuffer(new float[]{
				0f, 0f,
				0f, 1f,
				1f, 0f,
				1f, 1f
		});
	}

	/** Writes the ten digits into ten textures. */
	public void createTexture(GL10 gl) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(TEX_SIZE * 0.9f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/bighaus.ttf"));
		gl.glGenTextures(10, digitTextures, 0);
		for (int i = 0; i < 10; i++) {
			Bitmap bmp = Bitmap.createBitmap(TEX_SIZE, TEX_SIZE, Bitmap.Config.ARGB_8888);
			new Canvas(bmp).drawText(Integer.toString(i), TEX_SIZE * 0.5f, TEX_SIZE * 0.8f, paint);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, digitTextures[i]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			bmp.recycle();
		}
	}

	/** Draws the digit 0..9: the square shows the texture in textures[0]. */
	public void draw(GL10 gl, int digit) {
		textures[0] = digitTextures[digit];
		draw(gl);
	}
}
