package dev.bmax.ballmaze.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import dev.bmax.ballmaze.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class TriggerTest extends GameRun {
	MazeRenderer rend;

	Game start(int score) throws Exception {
		Game game = play();
		rend = main.mRenderer;
		rend.objects = new TriggerObject[25][25];
		game.score = score;
		return game;
	}

	/** Puts a trigger in a floor cell of stage 1's first corridor and runs the frame the ball enters it. */
	TriggerObject enter(int type, int col, int row) throws Exception {
		TriggerObject trigger = new TriggerObject(type, main);
		rend.objects[col][row] = trigger;
		PlayTest.move(rend.game, col + 0.5f, -row - 0.5f, col + 0.5f, -row - 0.5f);
		Play.frame(main, gl, 0f, 0f);
		assertFalse(trigger.active);
		return trigger;
	}

	/** Taps the trigger's popup image, which resumes play. */
	void tapPopup(int drawable) {
		ImageView image = findImage(latest());
		assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
		image.performClick();
		assertFalse(rend.isInDialog);
		assertFalse(rend.game.isPaused);
	}

	void frames(long millis, float x, float y) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			Play.frame(main, gl, x, y);
	}

	void tapTopRight() {
		main.gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, main.gameView.getWidth() - 10, 10, 0));
	}

	/** Extra time and trap change the clock, with the popup the first time and a toast later. */
	@Test
	public void extraTimeAndTrapChangeTheClock() throws Exception {
		Game game = start(0);
		enter(TriggerObject.TYPE_EXTRA_TIME, 2, 0);
		assertEquals(10, game.timeBonus);
		assertTrue(game.isPaused);
		assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.magic));
		tapPopup(R.drawable.extra_time);
		enter(TriggerObject.TYPE_EXTRA_TIME, 3, 0);
		assertEquals(20, game.timeBonus);
		assertEquals("+10 seconds", ShadowToast.getTextOfLatestToast());

		enter(TriggerObject.TYPE_TRAP, 4, 0);
		assertEquals(10, game.timeBonus);
		tapPopup(R.drawable.trap);
		enter(TriggerObject.TYPE_TRAP, 2, 0);
		assertEquals(0, game.timeBonus);
		assertEquals("-10 seconds", ShadowToast.getTextOfLatestToast());
		assertTrue(game.activeOptions.isEmpty()); // under 500 bills no option
	}

	/** A teleporter jumps the ball to the other one, which is then spent. */
	@Test
	public void teleporterMovesTheBall() throws Exception {
		Game game = start(0);
		TriggerObject.tele1Col = 2;
		TriggerObject.tele1Row = 0;
		TriggerObject.tele2Col = 1;
		TriggerObject.tele2Row = 2;
		TriggerObject exit = new TriggerObject(TriggerObject.TYPE_TELEPORT, main);
		rend.objects[1][2] = exit;
		enter(TriggerObject.TYPE_TELEPORT, 2, 0);
		assertFalse(exit.active);
		assertTrue(rend.isTeleporting);
		frames(1600, 0f, 0f);
		assertFalse(rend.isTeleporting);
		assertEquals(1.5f, game.posX, 1e-4);
		assertEquals(-2.5f, game.posY, 1e-4);
		tapPopup(R.drawable.teleport);
	}

	/** A turning point turns the maze by 180 degrees and inverts the tilt. */
	@Test
	public void turningPointTurnsTheMaze() throws Exception {
		Game game = start(0);
		enter(TriggerObject.TYPE_TURN, 2, 0);
		assertEquals(-1f, rend.turnAdaptor, 0f);
		frames(1100, 0f, 0f);
		assertEquals(180f, rend.angleZ, 0f);
		tapPopup(R.drawable.turning_point);
		Play.frame(main, gl, 0f, 0f);
		assertFalse(rend.isStageRotating);
		// the tilt that rolls right rolls left now
		frames(1500, 0f, 3f);
		assertEquals(0.251f, game.posX, 1e-3);
	}

	/** A blackout shows the stopwatch and ends by itself 16 s on. */
	@Test
	public void blackoutRunsOutWithTheStopwatch() throws Exception {
		Game game = start(0);
		enter(TriggerObject.TYPE_BLACKOUT, 2, 0);
		assertTrue(rend.isThereBlackOut);
		tapPopup(R.drawable.blackout);
		game.blackStartMillis -= 1500;
		Play.frame(main, gl, 0f, 0f);
		assertTrue(rend.isStopWatchShowing);
		game.blackStartMillis -= 16000;
		Play.frame(main, gl, 0f, 0f);
		assertFalse(rend.isThereBlackOut);
		assertFalse(rend.isStopWatchShowing);
	}

	/** A stretch zooms in with the stopwatch, then zooms out by itself 16 s on. */
	@Test
	public void stretchZoomsAndEnds() throws Exception {
		Game game = start(0);
		enter(TriggerObject.TYPE_STRETCH, 2, 0);
		assertTrue(rend.isThereStretch);
		tapPopup(R.drawable.stretch);
		game.stretchStartMillis -= 1500;
		Play.frame(main, gl, 0f, 0f);
		assertEquals(0.5f, rend.factorX, 0f);
		assertTrue(rend.isStopWatchShowing);
		game.stretchStartMillis -= game.stretchDelayMillis + 15000;
		Play.frame(main, gl, 0f, 0f);
		assertTrue(game.isPaused); // zooming out
		game.stretchStartMillis -= 1000;
		Play.frame(main, gl, 0f, 0f);
		assertFalse(rend.isThereStretch);
		assertEquals(1f, rend.factorX, 0f);
		assertFalse(game.isPaused);
	}

	/** With 500+ bills a trigger becomes an option; Trade doubles the time bonus for 500. */
	@Test
	public void optionTradeDoublesTheBonus() throws Exception {
		Game game = start(1000);
		enter(TriggerObject.TYPE_EXTRA_TIME, 2, 0);
		tapPopup(R.drawable.extra_time);
		assertTrue(rend.isThereOption);

		tapTopRight();
		assertEquals(List.of("Choose an option", "", "get a second extra time bonus"), texts());
		shadowOf((AlertDialog) latest()).clickOnItem(0);
		assertEquals("Would you like to spend 500 dollar Bills to double the time bonus?", texts().get(1));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(20, game.timeBonus);
		assertEquals(500, game.score);
		assertFalse(rend.isThereOption);
		assertFalse(game.isPaused);
		assertFalse(rend.isInDialog);
	}

	/** Trade cancels a trap, a turn, a blackout and a stretch. */
	@Test
	public void optionTradesCancelEffects() throws Exception {
		Game game = start(5000);
		trade(enter(TriggerObject.TYPE_TRAP, 2, 0));
		assertEquals(0, game.timeBonus);

		trade(enter(TriggerObject.TYPE_TURN, 3, 0));
		assertEquals(1f, rend.turnAdaptor, 0f);
		assertEquals(0f, rend.angleZ, 0f);
		assertFalse(rend.isStageRotating);

		trade(enter(TriggerObject.TYPE_BLACKOUT, 2, 0));
		assertFalse(rend.isThereBlackOut);

		PlayTest.move(game, 3.1f, -0.9f, 3.1f, -0.9f);
		TriggerObject stretch = new TriggerObject(TriggerObject.TYPE_STRETCH, main);
		stretch.doAction();
		trade(stretch);
		assertFalse(rend.isThereStretch);
		assertEquals(1f, rend.factorX, 0f);
		assertEquals(3.25f, game.posX, 1e-4);
		assertEquals(-0.75f, game.posY, 1e-4);
		assertEquals(3000, game.score);
	}

	void trade(TriggerObject option) {
		option.showOption(option);
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(rend.game.activeOptions.contains(option));
	}

	/** After a retry, an option glances at the map: walls, ball and finish, fading over 10 s. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mapGlanceShowsTheStage() throws Exception {
		Game game = start(1000);
		game.firstPass = false;
		enter(TriggerObject.TYPE_EXTRA_TIME, 2, 0);
		tapPopup(R.drawable.extra_time);
		tapTopRight();
		assertEquals("glance at the map", texts().get(3));
		shadowOf((AlertDialog) latest()).clickOnItem(1);
		click(AlertDialog.BUTTON_POSITIVE);

		Dialog mapDialog = latest();
		ImageView map = findImage(mapDialog);
		Bitmap b = ((BitmapDrawable) map.getDrawable()).getBitmap();
		assertEquals(256, b.getWidth());
		assertEquals(0xffc87137, b.getPixel((int) (5.5f * 10.24f), 5)); // wall
		assertEquals(0xff803300, b.getPixel((int) (3.5f * 10.24f), 2)); // floor
		assertEquals(0xff2266aa, b.getPixel((int) (2.5f * 10.24f), 5)); // ball
		int finish = b.getPixel((int) (24.5f * 10.24f), (int) (24.5f * 10.24f));
		assertTrue(Color.red(finish) == 0xff && Color.green(finish) < 0x50); // finish
		assertTrue(game.isPaused);
		Play.idle(10100);
		assertTrue(map.getAlpha() < 0.5f);
		assertFalse(mapDialog.isShowing());
		assertFalse(game.isPaused);
		assertEquals(500, game.score);
	}

	/** Without options to trade, the option tap says so and resumes. */
	@Test
	public void noAvailableOptions() throws Exception {
		Game game = start(1000);
		rend.isThereOption = true;
		tapTopRight();
		assertEquals("There are no available options at this time", texts().get(1));
		click(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(game.isPaused);
		assertFalse(rend.isInDialog);
	}
}
