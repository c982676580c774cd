package dev.bmax.ballmaze.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import dev.bmax.ballmaze.R;
import dev.bmax.ballmaze.act.MainActivity;
import dev.bmax.ballmaze.app.BillMazeApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class PlayTest {
	MainActivity main;

	@Before
	public void launch() throws Exception {
		main = Play.launch();
	}

	/** Start builds the game from the saved progress and shows the splash; a tap starts play. */
	@Test
	public void startShowsTheSplashAndATapStartsPlay() {
		Play.pressStart(main);
		Dialog splash = ShadowDialog.getLatestDialog();
		assertEquals(List.of("Stage 1/40", "Lives: 5", "Dollar Bills: 0"), Play.texts(splash));
		MazeRenderer rend = main.mRenderer;
		assertSame(main.gameView, shadowOf(main).getContentView());
		assertTrue(rend.isInDialog);
		// stage 1 of the asset sdc: a wall at the end of the first corridor, the finish in the corner
		assertEquals(rend.TYPE_WALL, rend.mask[5][0]);
		assertEquals(rend.TYPE_FLOOR, rend.mask[4][0]);
		assertEquals(24, rend.finishCol);
		assertEquals(24, rend.finishRow);
		List<Map<String, String>> hits = ((BillMazeApp) main.getApplication()).getTracker().getHits();
		assertEquals("Stage 1", hits.get(hits.size() - 1).get("screen"));

		Play.tapSplash();
		assertFalse(splash.isShowing());
		assertFalse(rend.isInDialog);
		assertFalse(rend.game.isPaused);
	}

	/** A tilt rolls the ball along the corridor until the wall stops it, with a hit sound. */
	@Test
	public void tiltRollsTheBallUntilAWallStopsIt() throws Exception {
		Play.pressStart(main);
		Play.tapSplash();
		GL10 gl = Play.surfaceCreated(main);
		Game game = main.mRenderer.game;
		int start = game.getTimeLeft((int) (System.currentTimeMillis() / 1000));
		long end = System.currentTimeMillis() + 2100;
		while (System.currentTimeMillis() < end)
			Play.frame(main, gl, 0f, 3f);

		assertEquals(5 - Game.BALL_RADIUS - Game.FRICTION, game.posX, 1e-4);
		assertEquals(-0.5f, game.posY, 1e-4);
		assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.hit));
		assertTrue(game.getTimeLeft((int) (System.currentTimeMillis() / 1000)) < start);
	}

	/** The arrow turns toward the finish, also when the finish lies above the frame's corner. */
	@Test
	public void arrowPointsToTheFinish() {
		Play.pressStart(main);
		Play.tapSplash();
		final float[] angle = new float[1];
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glRotatef"))
						angle[0] = (Float) args[0]; // a frame's last turn is the arrow's
					return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
				});
		MazeRenderer rend = main.mRenderer;
		rend.onSurfaceCreated(gl, null);
		// the frame's corner is (12, 6): the finish (24, 24) lies right and below
		rend.onDrawFrame(gl);
		assertEquals(33.69f, angle[0], 0.01f);
		// a finish at (24, 0) lies right and above
		rend.finishRow = 0;
		rend.onDrawFrame(gl);
		assertEquals(116.57f, angle[0], 0.01f);
	}

	/** Verlet step, the acceleration limit, and stretch halving the acceleration. */
	@Test
	public void verletStepWithLimitedAcceleration() {
		Game game = new MazeRenderer(main, 1, 0, 5).game;
		game.posX = 1.0f;
		game.lastPosX = 0.9f;
		game.computePhysics(0f, 0f, 0.1f, 1f);
		assertEquals(1.0999f, game.posX, 1e-5);
		assertEquals(1.0f, game.lastPosX, 0f);

		game.computePhysics(-10f, 0f, 0.1f, 1f);
		assertEquals(Game.ACCEL_LIMIT, game.accelX, 0f);
		game.rend.isThereStretch = true;
		game.computePhysics(-10f, 10f, 0.1f, 1f);
		assertEquals(Game.ACCEL_LIMIT / 2, game.accelX, 0f);
		assertEquals(-Game.ACCEL_LIMIT / 2, game.accelY, 0f);
	}

	/** The saved tilt is the level: holding it gives no pull, and a turned maze inverts it. */
	@Test
	public void tiltCompensationFollowsTheTurn() {
		Game game = new MazeRenderer(main, 1, 0, 5).game;
		MainActivity.tiltCompensation = 2f;
		game.computePhysics(0f, 2f, 0.1f, 1f);
		assertEquals(0f, game.accelY, 0f);
		game.computePhysics(0f, 3f, 0.1f, 1f);
		assertEquals(-5f, game.accelY, 1e-5);
		// the renderer hands a turned maze's readings over inverted
		game.rend.turnAdaptor = -1f;
		game.computePhysics(0f, -2f, 0.1f, 1f);
		assertEquals(0f, game.accelY, 0f);
	}

	/** After a bounce the reversed acceleration decays by 0.6 a frame, then the tilt rules again. */
	@Test
	public void bounceDecaysBeforeTiltControlReturns() {
		Game game = new MazeRenderer(main, 1, 0, 5).game;
		game.rend.isBouncingX = true;
		game.accelX = -15f;
		float[] expected = {-9f, -5.4f, -3.24f, -1.944f};
		for (float a : expected) {
			game.computePhysics(1f, 0f, 0.016f, 1f);
			assertEquals(a, game.accelX, 1e-4);
		}
		game.computePhysics(1f, 0f, 0.016f, 1f);
		assertFalse(game.rend.isBouncingX);
		game.computePhysics(1f, 0f, 0.016f, 1f);
		assertEquals(-5f, game.accelX, 0f);
	}

	/** Walls of stage 1 stop the ball on each side, and so do the maze's edges after a long frame. */
	@Test
	public void wallsStopTheBallOnEachSide() {
		MazeRenderer rend = new MazeRenderer(main, 1, 0, 5);
		Game game = rend.game;
		// right: a fast roll into the wall of column 5 bounces, with a hit sound
		move(game, 4.5f, -0.5f, 5.2f, -0.5f);
		assertEquals(4.749f, game.posX, 1e-4);
		assertTrue(rend.isBouncingX);
		assertEquals(0.7f * 25 * -1.5f, game.accelX, 1e-4);
		assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.hit));
		// left: the same wall seen from column 6
		move(game, 6.5f, -0.5f, 5.9f, -0.5f);
		assertEquals(6.251f, game.posX, 1e-4);
		// down: the wall of row 1 under the start
		move(game, 0.5f, -0.5f, 0.5f, -1.2f);
		assertEquals(-0.749f, game.posY, 1e-4);
		// up: the top edge of the maze
		move(game, 0.5f, -0.5f, 0.5f, -0.1f);
		assertEquals(-0.25f, game.posY, 1e-4);
		// a long frame past the left and top edges, over more than one cell
		move(game, 1.5f, -0.5f, -0.9f, -0.5f);
		assertEquals(0.25f, game.posX, 1e-4);
		move(game, 4.5f, -1.5f, 4.5f, 0.9f);
		assertEquals(-0.25f, game.posY, 1e-4);
		assertFalse(rend.isStageFinished);

		move(game, 24.5f, -24.5f, 24.5f, -24.5f);
		assertTrue(rend.isStageFinished);
	}

	static void move(Game game, float fromX, float fromY, float toX, float toY) {
		game.lastPosX = fromX;
		game.lastPosY = fromY;
		game.posX = toX;
		game.posY = toY;
		game.accelX = (toX - fromX) * 25;
		game.lastDeltaT = 0.016f;
		game.isRollingX = game.isRollingY = true;
		game.rend.isBouncingX = game.rend.isBouncingY = false;
		game.resolveCollisions();
	}

	/** loadStage reads stage n at rows (n-1)*25 and turns each colour into a cell or trigger. */
	@Test
	public void loadStageReadsColours() {
		MazeRenderer rend = new MazeRenderer(main, 1, 0, 5);
		Bitmap stages = Bitmap.createBitmap(25, 50, Bitmap.Config.ARGB_8888);
		stages.eraseColor(0xffffffff);
		int[][] pixels = {{1, 0, 0xff000000}, {7, 3, 0xffff0000}, {2, 2, 0xff00ff00}, {3, 2, 0xffffff00},
				{4, 2, 0xff0000ff}, {9, 9, 0xff0000ff}, {5, 2, 0xff00ffff}, {6, 2, 0xffff00ff}, {8, 2, 0xff888888}};
		for (int[] p : pixels)
			stages.setPixel(p[0], p[1] + 25, p[2]);
		Bitmap saved = GameAssets.bmpStages;
		GameAssets.bmpStages = stages;
		try {
			rend.objects = new TriggerObject[25][25];
			TriggerObject.tele1Col = TriggerObject.tele1Row = -1;
			rend.game.difficulty = 0f; // extra time always stays, traps never
			rend.loadStage(2);
		} finally {
			GameAssets.bmpStages = saved;
		}
		assertEquals(rend.TYPE_WALL, rend.mask[1][0]);
		assertEquals(rend.TYPE_FINISH, rend.mask[7][3]);
		assertEquals(7, rend.finishCol);
		assertEquals(3, rend.finishRow);
		assertEquals(rend.TYPE_FLOOR, rend.mask[2][2]);
		int[][] triggers = {{2, 2, 0}, {3, 2, 1}, {4, 2, 2}, {9, 9, 2}, {5, 2, 3}, {6, 2, 4}, {8, 2, 5}};
		for (int[] t : triggers)
			assertEquals(t[2], rend.objects[t[0]][t[1]].type);
		assertTrue(rend.objects[2][2].active);
		assertFalse(rend.objects[3][2].active);
		assertEquals(4, TriggerObject.tele1Col);
		assertEquals(2, TriggerObject.tele1Row);
		assertEquals(9, TriggerObject.tele2Col);
		assertEquals(9, TriggerObject.tele2Row);
	}

	/** The frame scrolls once the ball leaves its band, and stays within the maze. */
	@Test
	public void frameFollowsTheBall() {
		MazeRenderer rend = new MazeRenderer(main, 1, 0, 5);
		assertEquals(6, rend.VISIBLE_FRAGS_Y); // 1280x720
		rend.updateFramePos(2f, -2f);
		assertEquals(0, rend.frameStartCol);
		rend.updateFramePos(12f, -2f);
		assertEquals(3f, rend.framePosX, 1e-5);
		assertEquals(2, rend.frameStartCol);
		rend.updateFramePos(24f, -2f);
		assertEquals(13f, rend.framePosX, 1e-5);
		assertEquals(rend.MAX_START_COL, rend.frameStartCol);
		rend.updateFramePos(5f, -2f);
		assertEquals(2f, rend.framePosX, 1e-5);
		assertEquals(1, rend.frameStartCol);
		rend.updateFramePos(5f, -10f);
		assertEquals(5.5f, rend.framePosY, 1e-5);
		assertEquals(5, rend.frameStartRow);
		rend.updateFramePos(5f, -24.5f);
		assertEquals(rend.MAX_START_ROW, rend.frameStartRow);
	}
}
