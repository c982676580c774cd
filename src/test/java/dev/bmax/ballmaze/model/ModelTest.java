package dev.bmax.ballmaze.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	/** Texture names handed out and the calls made, as a GL driver would see them. */
	int nextTexture;
	final List<Object[]> calls = new ArrayList<Object[]>();

	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				if (method.getName().equals("glGenTextures"))
					for (int i = 0; i < (Integer) args[0]; i++)
						((int[]) args[1])[(Integer) args[2] + i] = ++nextTexture;
				calls.add(new Object[] {method.getName(), args});
				return null;
			});

	/** An argument of the last call of that name. */
	Object last(String name, int arg) {
		for (int i = calls.size() - 1; i >= 0; i--)
			if (calls.get(i)[0].equals(name))
				return ((Object[]) calls.get(i)[1])[arg];
		return null;
	}

	/** Each increment sweeps one of the 48 sectors away until none is left; reset shows all. */
	@Test
	public void stopWatchSweepsAStepAtEachIncrement() {
		GLStopWatch watch = new GLStopWatch(0.5f);
		watch.draw(gl);
		assertEquals(48 * 3, last("glDrawElements", 1));
		for (int i = 0; i < 10; i++)
			watch.increment();
		watch.draw(gl);
		assertEquals(48 * 3, last("glDrawElements", 1)); // not before putIndices
		watch.putIndices();
		watch.draw(gl);
		assertEquals(38 * 3, last("glDrawElements", 1));
		for (int i = 0; i < 60; i++)
			watch.increment();
		watch.putIndices();
		watch.draw(gl);
		assertEquals(0, last("glDrawElements", 1));
		watch.reset();
		watch.putIndices();
		watch.draw(gl);
		assertEquals(48 * 3, last("glDrawElements", 1));
	}

	/** The ball wears one face of the bill, and each change of mood shows the next. */
	@Test
	public void ballChangesFace() {
		GLBall ball = new GLBall(20, 20, 0.25f);
		Bitmap[] faces = new Bitmap[8];
		for (int i = 0; i < faces.length; i++)
			faces[i] = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
		ball.createTexture(gl, faces);
		ball.draw(gl);
		assertEquals(1, last("glBindTexture", 1));
		assertEquals(20 * 20 * 6, last("glDrawArrays", 2));
		ball.changeMood();
		ball.draw(gl);
		assertEquals(2, last("glBindTexture", 1));
		for (int i = 0; i < 7; i++)
			ball.changeMood();
		ball.draw(gl);
		assertEquals(1, last("glBindTexture", 1));
	}

	/** Each digit of the clock draws with its own texture. */
	@Test
	public void digitDrawsItsOwnTexture() {
		GLDigit digit = new GLDigit(RuntimeEnvironment.getApplication());
		digit.createTexture(gl);
		digit.draw(gl, 7);
		assertEquals(8, last("glBindTexture", 1));
		digit.draw(gl, 0);
		assertEquals(1, last("glBindTexture", 1));
	}
}
