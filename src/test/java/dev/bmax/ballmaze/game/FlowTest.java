package dev.bmax.ballmaze.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import dev.bmax.ballmaze.R;
import dev.bmax.ballmaze.act.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class FlowTest extends GameRun {

	/** A tap pauses with the paused image; a tap on it resumes, and the clock skips the pause. */
	@Test
	public void tapPausesAndTheClockSkipsThePause() throws Exception {
		Game game = play();
		int before = timeLeft(game);
		main.gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(game.isPaused);
		assertTrue(main.mRenderer.isInDialog);
		Thread.sleep(2100);
		Play.frame(main, gl, 0f, 0f);
		assertEquals(before, timeLeft(game), 1);

		ImageView paused = findImage(latest());
		assertEquals(R.drawable.paused, shadowOf(paused.getDrawable()).getCreatedFromResId());
		paused.performClick();
		assertFalse(latest().isShowing());
		assertFalse(game.isPaused);
		assertFalse(main.mRenderer.isInDialog);
		assertEquals(before, timeLeft(game), 1);
	}

	/** The finish scores 10 a second left plus the first-pass bonus; Next plays the next stage. */
	@Test
	public void finishScoresAndNextLoadsTheNextStage() throws Exception {
		Game game = play();
		int left = timeLeft(game);
		PlayTest.move(game, 24.5f, -24.5f, 24.5f, -24.5f);
		Play.frame(main, gl, 0f, 0f);
		assertTrue(game.points == left * 10 + 100 || game.points == (left - 1) * 10 + 100);
		assertEquals(game.points, game.score);
		assertEquals(List.of("Stage complete! Points: " + game.points, "Next", "Quit"), texts());
		assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.tada));

		clickView(R.id.button1);
		assertEquals(2, game.stage);
		assertEquals("Stage 2/40", texts().get(0));
		assertFalse(main.mRenderer.isStageFinished);
		assertEquals(0.5f, game.posX, 0f);
	}

	/** After stage 10 the rate-the-app dialog; Yes goes back to the intro and opens the market. */
	@Test
	public void afterStageTenYesOpensTheMarket() throws Exception {
		Game game = play();
		game.stage = 10;
		PlayTest.move(game, 24.5f, -24.5f, 24.5f, -24.5f);
		Play.frame(main, gl, 0f, 0f);
		clickView(R.id.button1);
		assertEquals("Rate the App", texts().get(0));

		click(AlertDialog.BUTTON_POSITIVE);
		assertNotNull(main.findViewById(R.id.btnStart));
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=dev.bmax.ballmaze", market.getDataString());
		assertEquals(11, prefs().getInt("stage", 0));
	}

	/** Time up costs a life; Retry plays the stage again; without lives, 1000 bills buy one. */
	@Test
	public void timeUpCostsALifeAndRetryReloads() throws Exception {
		Game game = play();
		timeUp(game);
		assertEquals(4, game.lives);
		assertEquals(List.of("Time is up! Lives left: 4", "Retry", "Quit"), texts());
		clickView(R.id.button1);
		assertFalse(main.mRenderer.isInDialog);
		assertEquals(60, timeLeft(game), 1);

		game.lives = 1;
		game.score = 1500;
		timeUp(game);
		assertEquals(0, game.lives);
		Dialog timeUpDialog = latest();
		clickView(R.id.button1);
		assertEquals("You have 1500 dollar Bills available", texts().get(0));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, game.lives);
		assertEquals(500, game.score);
		assertEquals("Time is up! Lives left: 1", Play.texts(timeUpDialog).get(0));
	}

	/** Out of lives, the countdown gives a life when it ends; New game starts over at stage 1. */
	@Test
	public void outOfLivesWaitsThenNewGameStartsOver() throws Exception {
		Game game = play();
		game.lives = 1;
		timeUp(game);
		clickView(R.id.button1); // Retry with no lives and no bills
		assertEquals(List.of("119", "$Bills", "New game", "Quit"), texts().subList(0, 4));
		Play.idle(121000);
		assertEquals(1, game.lives);
		assertFalse(main.mRenderer.isInDialog);

		game.stage = 3;
		game.score = 300;
		timeUp(game);
		clickView(R.id.button1);
		Dialog outOfLives = latest();
		clickView(R.id.button2);
		assertEquals("Start a new game", texts().get(0));
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(outOfLives.isShowing());
		assertEquals(1, game.stage);
		assertEquals(5, game.lives);
		assertEquals(0, game.score);
		assertEquals("Stage 1/40", texts().get(0));
		Play.idle(121000); // the cancelled countdown gives no life
		assertEquals(5, game.lives);
	}

	/** With no lives and 1000+ bills, Start at the intro offers a life for 1000. */
	@Test
	public void tradeALifeAtTheIntro() throws Exception {
		main = Play.launch();
		prefs().edit().putInt("stage", 3).putInt("score", 1500).putInt("lives", 0).commit();
		main.loadData();
		main.findViewById(R.id.btnStart).performClick();
		assertEquals("You have 1500 dollar Bills available", texts().get(0));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, prefs().getInt("lives", 0));
		assertEquals(500, prefs().getInt("score", 0));
		assertEquals(1, main.savedLives);
	}

	/** Back saves the progress and tilt, and the next launch loads them. */
	@Test
	public void backSavesProgressForTheNextLaunch() throws Exception {
		Game game = play();
		game.stage = 4;
		game.score = 700;
		game.lives = 3;
		MainActivity.tiltCompensation = 1.5f;
		main.onBackPressed();
		assertNotNull(main.findViewById(R.id.btnStart));
		assertFalse(prefs().getBoolean("lateexit", true));

		MainActivity.tiltCompensation = 0f;
		MainActivity next = Play.launch();
		assertEquals(1.5f, MainActivity.tiltCompensation, 0f);
		Play.pressStart(next);
		assertEquals(List.of("Stage 4/40", "Lives: 3", "Dollar Bills: 700"), texts());
	}

	/** Leaving with under 20 s left costs a life; after 3 h lives are 5; bad stages start over. */
	@Test
	public void breaksBetweenSessions() throws Exception {
		Game game = play();
		game.stage = 4;
		game.lives = 3;
		game.startTime -= 45;
		main.onBackPressed();
		assertTrue(prefs().getBoolean("lateexit", false));
		assertEquals("The previous stage was considered as failed. One life has been deducted.", texts().get(1));
		assertEquals(2, main.savedLives);

		// three hours later: no deduction, lives back to 5
		prefs().edit().putLong("timestamp", prefs().getLong("timestamp", 0) - 3 * 3600 * 1000L).commit();
		MainActivity later = Play.launch();
		assertEquals(5, later.savedLives);

		prefs().edit().putInt("stage", 41).commit();
		later = Play.launch();
		assertEquals(1, later.savedStage);
		assertEquals(0, later.savedScore);
	}

	/** No lives left under 2 minutes ago: Start goes to the out-of-lives wait for the rest. */
	@Test
	public void noLivesWithinTwoMinutesWaits() throws Exception {
		Game game = play();
		game.stage = 4;
		game.lives = 0;
		main.onBackPressed();
		// saved a minute ago by the wall clock, which runs on across a reboot
		prefs().edit().putLong("timestamp", System.currentTimeMillis() - 60000).commit();
		MainActivity next = Play.launch();
		assertTrue(next.isChilloutNeeded);
		assertEquals(60, next.timeLeft, 1);
		Play.pressStart(next);
		assertEquals("$Bills", texts().get(1));

		// the wait gives a life: back at the intro, Start plays the stage
		Play.idle(62000);
		next.onBackPressed();
		Play.pressStart(next);
		assertEquals("Stage 4/40", texts().get(0));
	}

	/** The clock counts 60 s plus the bonus, within 0..99, and stands still while paused. */
	@Test
	public void clockRules() throws Exception {
		Game game = new MazeRenderer(Play.launch(), 1, 0, 5).game;
		game.startTime = 1000;
		assertEquals(60, game.getTimeLeft(1000));
		assertEquals(15, game.getTimeLeft(1045));
		assertEquals(0, game.getTimeLeft(1100));
		game.timeBonus = 50;
		assertEquals(99, game.getTimeLeft(1000));
		game.timeBonus = 0;
		game.isPaused = true;
		game.pauseMillis = 1030000L;
		assertEquals(30, game.getTimeLeft(1050));
	}

	/** The first pass earns 100 more; a stage with a retry earns none and the next one can again. */
	@Test
	public void scoreAndLivesRules() throws Exception {
		Game game = new MazeRenderer(Play.launch(), 1, 0, 5).game;
		game.addScore(370);
		assertEquals(470, game.points);
		game.firstPass = false;
		game.addScore(370);
		assertEquals(370, game.points);
		assertEquals(840, game.score);
		assertTrue(game.firstPass);

		game.lives = 1;
		game.decrementLives();
		game.decrementLives();
		assertEquals(0, game.lives);
	}
}
