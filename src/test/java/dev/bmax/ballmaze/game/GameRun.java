package dev.bmax.ballmaze.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import dev.bmax.ballmaze.act.MainActivity;

/** What the game's tests share: a started game and the dialogs it shows. */
abstract class GameRun {
	MainActivity main;
	GL10 gl;

	/** Launches, presses Start, taps the splash and creates the GL surface. */
	Game play() throws Exception {
		main = Play.launch();
		Play.pressStart(main);
		Play.tapSplash();
		gl = Play.surfaceCreated(main);
		return main.mRenderer.game;
	}

	static int timeLeft(Game game) {
		return game.getTimeLeft((int) (System.currentTimeMillis() / 1000));
	}

	static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	static List<String> texts() {
		return Play.texts(latest());
	}

	static void click(int which) {
		((AlertDialog) latest()).getButton(which).performClick();
		Play.idle(0);
	}

	static void clickView(int id) {
		latest().findViewById(id).performClick();
		Play.idle(0);
	}

	/** Runs the frames in which the clock has run out. */
	void timeUp(Game game) throws Exception {
		game.startTime -= 61;
		Play.frame(main, gl, 0f, 0f);
	}

	SharedPreferences prefs() {
		return main.getPreferences(Context.MODE_PRIVATE);
	}

	static ImageView findImage(Dialog dialog) {
		return (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}
}
