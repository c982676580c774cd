package dev.bmax.ballmaze.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dev.bmax.ballmaze.R;
import dev.bmax.ballmaze.app.BillMazeApp;
import dev.bmax.ballmaze.game.Game;
import dev.bmax.ballmaze.game.GameAssets;
import dev.bmax.ballmaze.game.MazeRenderer;
import dev.bmax.ballmaze.game.PlayerInterface;
import dev.bmax.ballmaze.iab.IabHelper;
import dev.bmax.ballmaze.iab.IabResult;
import dev.bmax.ballmaze.iab.Inventory;
import dev.bmax.ballmaze.iab.Purchase;
import dev.bmax.ballmaze.view.GameView;

/**
 * Starter activity for Ball Maze game
 */
public class MainActivity extends Activity {

	public Activity activity;
	public GameView gameView;
	public PlayerInterface interf;
	public SoundPool soundPool;
	public DisplayMetrics metrics;
	public int hitSound;
	public int triggerSound;
	public int finishSound;
	public float volume = 1.0f;
	public static float aspectRatio;
	public static float tiltCompensation;

	public static final String SKU_DOLLAR_BILLS = "dollar.bills";

	public IabHelper mHelper;
	public boolean isChilloutNeeded;
	public String sentPayload;

	// Renderer
	public MazeRenderer mRenderer;
	public GameAssets assets;
	public static final int RC_REQUEST = 1055501;

	public static final String SCREEN_NAME = "Intro screen";
	public final float MAX_TXT_SIZE = 96.0f;
	public final int CONFIG_REQUEST = 100999;
	public long timeLeft;
	public boolean isSoundOn = true;
	public long lastSessionTimeStamp;
	public int savedScore;
	public int savedStage;
	public int savedLives;
	public boolean wasLateExit = false;

	@Override
	public void onBackPressed() {
		// Order matters: saveData() reads mRenderer, and loadData() then refreshes the saved
		// fields used by the intro screen. setContentView() creates new views, so setupViews()
		// must run again to wire them.
		if (gameView != null) {
			gameView.stopGame();
			gameView = null;
			saveData();
			loadData();
			setContentView(R.layout.activity_main);
			Tracker t = ((BillMazeApp) getApplication()).getTracker();
			t.setScreenName(SCREEN_NAME);
			t.send(new HitBuilders.ScreenViewBuilder().build());
			setupViews();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// full screen without title, keep the screen on
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature() must come before setContentView().
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Computed once from the pixel size at creation and shared statically.
		aspectRatio = (float) metrics.widthPixels / (float) metrics.heightPixels;

		setContentView(R.layout.activity_main);

		Tracker t = ((BillMazeApp) getApplication()).getTracker();
		t.setScreenName(SCREEN_NAME);
		t.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
		// load latest data saved
		loadData();
		// load game assets:
		assets = new GameAssets(this);

		// initialize sound effects
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		hitSound = soundPool.load(this, R.raw.hit, 1);
		triggerSound = soundPool.load(this, R.raw.magic, 1);
		finishSound = soundPool.load(this, R.raw.tada, 1);

		// initialize IAB utility
		String base64EncodedPublicKey = decode(
				"AAgKAAwnAA0AIiYwKyksCng0cgcMEAYEBAwOAAMUdQAOCwwPAiQJBgwQBgMufjgxCSAALxcAFjcwdCQ/OTUhBxIgCXINMR4pOQoIKTYaJy9mBGhwLwo3KQECDi4VMw8kOQYaJzkPICQ3IxICLB88MBstFCw3KRo3HyotcAh/NnJwB3UsCyg0HQsWBSoBdit3Ij8CcQ4JKnc5JRcjMDEVKjgHJREtByZwCjJ1dAsmdgQrMhpxOgh6NQkeOHU2fSgLJAEEKw0rKzMPECR6FzwpBXYROwUPezMkIBkIJwsMBTIJJSMvKzQheDd7dDV2CyYAIwI2DAkFLRM6dQM0JAshJRcZcjQZCDpxBws3FyQmegoqFCE3cRcVM34lKREOGih3AXYBKTZxPR8PFA4CKCBwFB99ETFtEwIXMiM/fAUQewM7EysEPHQQGS4DHnQFFy0LKzAMKDspERQSHBQqeh8IdAgkBj0uOyRuIgQ3DCwMcncKPSElJjIRCCUwADN1bg8pCxwIBwMUDAM=",
				"MACBE");
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					alert("Problem setting up in-app billing: " + result);
					return;
				}

				// Hooray, IAB is fully set up. Now, let's get an inventory of
				// stuff we own.
				if (mHelper != null) {
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// get app install time to use as sentPayload
		long installTime = 0;
		try {
			installTime = getPackageManager().getPackageInfo(getPackageName(),
					0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		// The developer payload is the first-install time in milliseconds as decimal text. It is
		// "0" if the package lookup failed.
		sentPayload = installTime + "";

		// setup views
		setupViews();
	}

	/* restore lives depending on the time since the last session, then set up the intro screen */
	void setupViews() {
		long now = System.currentTimeMillis();
		// Whole seconds since the timestamp saved by saveData(), both taken from the wall clock,
		// which goes on across reboots. For example, a difference of 150,000 ms gives 150.
		long lastLifeBreak = (now - lastSessionTimeStamp) / 1000L;
		// Leaving a stage with under 20 s left and coming back within 2 minutes costs one life.
		if (wasLateExit && lastLifeBreak < 120) {
			savedLives--;
			alert("The previous stage was considered as failed. One life has been deducted.");
		}
		isChilloutNeeded = false;
		// After 3 hours (10,800 s) away, lives are topped up to at least 5. Higher counts are
		// kept.
		if (lastLifeBreak >= 3 * 3600) {
			if (savedLives < Game.START_LIVES) {
				savedLives = Game.START_LIVES;
			}
		} else {
			if (savedLives <= 0) {
				// 2 mins out-of-lives wait
				timeLeft = Game.CHILL_OUT_TIME - lastLifeBreak; // in seconds
				if (timeLeft > 0) {
					isChilloutNeeded = true;
				}
			}
		}
		// display title
		TextView txtview = (TextView) findViewById(R.id.title);
		txtview.setLineSpacing(0.0f, 1.2f);
		Paint paint = txtview.getPaint();
		String text = getResources().getString(R.string.app_name);
		float text_size = MAX_TXT_SIZE; // Paint Text-Size Variable

		paint.setTextSize(text_size);
		float text_width = paint.measureText(text); // Set Text-Width to Variable

		// Shrinks in 4 px steps from 96 until the title is narrower than 80% of the screen. On a
		// 1080 px wide screen it must measure under 864 px.
		while (text_width >= metrics.widthPixels * 0.8f) { // shrink until the
			// title fits in 80%
			// of the screen width
			text_size -= 4.0f;
			paint.setTextSize(text_size); // reset text size
			text_width = paint.measureText(text);
		}
		// start ViewFlipper
		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.view_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.view_out));
		flipper.startFlipping();

		// setup config button:
		ImageButton btnCfg = (ImageButton) findViewById(R.id.btnConfig);
		btnCfg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent configIntent = new Intent(activity.getApplicationContext(), ConfigActivity.class);
				startActivityForResult(configIntent, CONFIG_REQUEST);

			}
		});
		// play rotating animation for start button:
		Animation a = AnimationUtils.loadAnimation(this, R.anim.rotator);
		ImageButton imgStart = (ImageButton) findViewById(R.id.btnStart);
		imgStart.startAnimation(a);
		imgStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The game view and renderer are built once, from the stage, score and lives
				// loaded at this moment.
				if (gameView == null) {
					gameView = new GameView(activity);
					// RGB 5-6-5 colour, no alpha, 16-bit depth and 1-bit stencil.
					gameView.setEGLConfigChooser(5, 6, 5, 0, 16, 1);
					gameView.setRenderer(mRenderer = new MazeRenderer(activity,
							savedStage, savedScore, savedLives));
					gameView.rend = mRenderer;
					interf = new PlayerInterface(mRenderer);

				}
				if (isChilloutNeeded) {
					// The wait passed to the game is capped at 120 s.
					interf.doOutOfLives((timeLeft < Game.CHILL_OUT_TIME ? timeLeft : Game.CHILL_OUT_TIME));
				} else if (savedLives < 1 && savedScore >= Game.LIFE_PRICE) {
					// With no lives but at least 1000 points, a life trade is offered. The game
					// view is neither started nor shown on this path.
					interf.doTradeLife();
					return;
				} else {
					interf.showSplashScreen();
				}

				gameView.startGame();
				setContentView(gameView);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause start and stop the game loop only while a game view exists.
		if (gameView != null)
			gameView.startGame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (gameView != null)
			gameView.stopGame();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// saveData() dereferences mRenderer, so nothing is saved before a game has been created.
		if (mRenderer != null) {
			saveData();
		}
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the helper after dispose() makes the billing callbacks below return without
		// acting.
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
			mHelper = null;
		}
		soundPool.release();
	}

	/************************* game sound/voice FX ****************************/
	public void playHitSound(float vol) {
		soundPool.play(hitSound, volume * vol, volume * vol, 1, 0, 1f);
	}

	public void playTriggerSound() {
		// Trigger and finish sounds play at 5% of the master volume. The hit sound is scaled by
		// the caller's value instead.
		soundPool.play(triggerSound, volume * 0.05f, volume * 0.05f, 1, 0, 1f);
	}

	public void playFinishSound() {
		soundPool.play(finishSound, volume * 0.05f, volume * 0.05f, 1, 0, 1f);
	}

	@SuppressLint("NewApi")
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this, R.style.Dialog);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	public void saveData() {
		SharedPreferences save = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = save.edit();
		// mark as late exit if less than 20 seconds are left in the stage:
		if (!mRenderer.isStageFinished && mRenderer.game.lives > 0
				&& mRenderer.game.getTimeLeft(
						(int) (System.currentTimeMillis() / 1000)) < 20) {
			edit.putBoolean("lateexit", true);
		} else {
			edit.putBoolean("lateexit", false);
		}
		edit.putInt("stage", mRenderer.game.stage);
		edit.putInt("score", mRenderer.game.score);
		edit.putInt("lives", mRenderer.game.lives);
		edit.putFloat("equillibrium", tiltCompensation);
		// Read back by setupViews() to measure the break between sessions.
		edit.putLong("timestamp", System.currentTimeMillis());
		edit.apply();
	}

	public void loadData() {
		SharedPreferences save = getPreferences(MODE_PRIVATE);
		savedStage = save.getInt("stage", 1);
		savedScore = save.getInt("score", 0);
		savedLives = save.getInt("lives", 0);
		tiltCompensation = save.getFloat("equillibrium", 0f);
		lastSessionTimeStamp = save.getLong("timestamp", 0);
		wasLateExit = save.getBoolean("lateexit", false);
		// start over from the first stage when the stored stage is out of range
		if (savedStage >= Game.MAX_STAGE_INDEX || savedStage < 1) {
			savedStage = 1;
			savedScore = 0;
			savedLives = Game.START_LIVES;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A config result carries the new tilt compensation. Any other result goes to the billing
		// helper first, and only results it does not handle reach super.
		if (resultCode == RESULT_OK && requestCode == CONFIG_REQUEST) {
			tiltCompensation = data.
					getFloatExtra("equillibrium", 0f);
			getPreferences(MODE_PRIVATE).edit().putFloat("equillibrium", tiltCompensation).apply();
			// Pass on the activity result to the helper for handling
		} else if (mHelper != null
				&& !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				alert("mHelper is null in onQueryInventoryFinished");
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				alert("Failed to query inventory: " + result);
				return;
			}

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

			// Do we own dollar bills?
			Purchase dollarBillsPurchase = inventory
					.getPurchase(SKU_DOLLAR_BILLS);
			// A purchase left unconsumed from an earlier session is consumed here at startup, so
			// its bills are still provided.
			if (dollarBillsPurchase != null
					&& verifyDeveloperPayload(dollarBillsPurchase)) {
				try {
					// consume dollar bills
					mHelper.consumeAsync(inventory.getPurchase(SKU_DOLLAR_BILLS),
							mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}

		}
	};
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper != null) { // in case mHelper was disposed meanwhile
			if (result.isFailure()) {
				alert("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				alert("Error purchasing. Authenticity verification failed.");
				return;
			}
			if (purchase.getSku().equals(SKU_DOLLAR_BILLS)) {
				// consume purchase
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		}
	}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// We know this is the "dollar bills" sku because it's the only one
			// we consume, so we don't check which sku was consumed. If you have
			// more than one sku, you probably should check...

			// have we been disposed of in the meantime? If so, quit.
			if (mHelper != null) {
				if (result.isSuccess() && mRenderer == null) {
					// consumed at startup, before any game: the bills go to the saved progress
					savedScore += Game.PURCHASE_AMOUNT;
					getPreferences(MODE_PRIVATE).edit().putInt("stage", savedStage)
							.putInt("score", savedScore).putInt("lives", savedLives).apply();
					alert("Thank you for buying dollar Bills! Your new balance is: " + savedScore);
				} else if (result.isSuccess()) {
					// successfully consumed, now provision the product to the
					// user
					mRenderer.game.provisionDollarBills();
					alert("Thank you for buying dollar Bills! Your new balance is: "
							+ mRenderer.game.score);
					saveData();
					loadData();
					isChilloutNeeded = false; // reset chill out
				} else {
					alert("Error while consuming: " + result);
				}
			}
		}
	};

	boolean verifyDeveloperPayload(Purchase p) {
		boolean isValid = false;
		String payload = p.getDeveloperPayload();
		// Accepts when the returned payload contains the install-time text sent with the purchase.
		if (payload.contains(sentPayload)) {
			isValid = true;
		} else {
			alert("payload NOT verified");
		}
		return isValid;
	}

	// called from game to help user buy dollar bills
	public void buyDollarBills() {
		try {
			// RC_REQUEST comes back through onActivityResult, which passes it to
			// mHelper.handleActivityResult().
			mHelper.launchPurchaseFlow(this, SKU_DOLLAR_BILLS, RC_REQUEST,
					mPurchaseFinishedListener, sentPayload);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Base64-decodes the input, then XORs it with the key bytes. Because XOR is its own inverse,
	 * the same key also encodes.
	 */
	String decode(String inputString, String keyString) {
		byte[] decodedString = Base64.decode(inputString, Base64.DEFAULT);
		byte[] decodedBytes = xorWithKey(decodedString, keyString.getBytes());
		return new String(decodedBytes);
	}

	byte[] xorWithKey(byte[] a, byte[] key) {
		byte[] retval = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			// The key repeats along the input. With a 5-byte key, byte 7 uses key[2].
			retval[i] = (byte) (a[i] ^ key[i % key.length]);
		}
		return retval;
	}
}
