/*
 * Runs the game's modal dialogs for stage completion, time-up, the out-of-lives countdown, trading
 * points for lives, the rating prompt, options, pause and restart. Each path first changes the
 * shared game state on rend (score, stage, lives, difficulty, firstPass) and raises
 * rend.isInDialog, then builds the dialog on the UI thread. Continue buttons end with the same
 * sequence: resetStage, loadStage for the current stage, sendTracker, clear isInDialog and
 * isStageFinished, and restart the clock. Time-up leads to doTradeLife or doOutOfLives once lives
 * reach zero, and the out-of-lives countdown held in timer can lead on to trading or
 * doRestartGame. A completed stage leads to the splash screen, at some stages by way of the rating
 * prompt.
 */
package dev.bmax.ballmaze.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dev.bmax.ballmaze.R;
import dev.bmax.ballmaze.act.MainActivity;

@SuppressLint("NewApi")
public class PlayerInterface {
	/**
	 * Holds the most recent countdown started by doOutOfLives. Handlers that leave that dialog
	 * early cancel it here so its onFinish cannot grant a life afterwards.
	 */
	CountDownTimer timer;
	/**
	 * Checked by doStageComplete and doTimeUp, which do nothing while it is true. Within this
	 * class it is only cleared, by the pause and options handlers.
	 */
	public boolean isPopupShowing;
	/**
	 * Renderer whose game object, trigger grid, stage loading and dialog flags these dialogs
	 * drive. Its context is cast to MainActivity throughout.
	 */
	MazeRenderer rend;

	public PlayerInterface(MazeRenderer rend) {
		this.rend = rend;
	}

	/**
	 * timeLeft is in seconds. The game state changes right away on the calling thread, and only
	 * the dialog is posted to the UI thread.
	 */
	public void doStageComplete(final int timeLeft) {
		if (!isPopupShowing) {
			rend.isInDialog = true;
			// firstPass is still true only if no time-up has happened since the last completion,
			// because doTimeUp clears it. So a stage cleared without running out of time raises
			// the difficulty to hard.
			if (rend.game.firstPass)
				rend.game.difficulty = Game.DIFFICULTY_HARD;
			// The bonus grows with the time left. For example, 12 seconds left adds 12 ×
			// SCORE_PER_SEC.
			rend.game.addScore(timeLeft * Game.SCORE_PER_SEC);
			// The stage is advanced before any dialog appears. Later code that reads stage
			// therefore sees the next stage number.
			rend.game.stage++;
			rend.game.firstPass = true;
			// Replaces the trigger grid with a fresh NUM_FRAGS × NUM_FRAGS array of nulls before
			// the next stage loads, so the old stage's trigger objects are dropped.
			rend.objects=new TriggerObject[rend.NUM_FRAGS][rend.NUM_FRAGS];
			final MainActivity activity = (MainActivity) rend.context;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.playFinishSound();
					final Dialog stageDialog = new Dialog(rend.context,R.style.noTitleDialog);
					stageDialog.setContentView(R.layout.stage_complete);
					stageDialog.setCancelable(false);
					stageDialog.setCanceledOnTouchOutside(false);
					TextView txt = (TextView) stageDialog.findViewById(R.id.txtLevelComplete);
					// Appends the points value to whatever text the layout already holds.
					txt.setText(txt.getText()+" "+rend.game.points);
					Button btn1 = (Button) stageDialog.findViewById(R.id.button1);
					Button btn2 = (Button) stageDialog.findViewById(R.id.button2);
					btn1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// ask for a rating after every tenth stage
							if(rend.game.stage==11||rend.game.stage==21
									||rend.game.stage==31
									||rend.game.stage==41){
								doRateTheApp();
								stageDialog.dismiss();
							}else{
								stageDialog.dismiss();
								rend.game.resetStage();
								rend.loadStage(rend.game.stage);
								rend.game.sendTracker();
								// Locks the activity's renderer while the flags and clock change,
								// so they change together.
								synchronized (activity.mRenderer) {
									rend.isInDialog=false;
									rend.isStageFinished=false;
									rend.game.resetStartTime();
									// The new stage then waits behind the splash screen, which
									// pauses the game until that screen is tapped.
									showSplashScreen();
								}
							}
							
						}
					});
					btn2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							stageDialog.dismiss();
							// Quitting closes the activity outright, with no reload.
							activity.finish();
						}
					});
					stageDialog.show();
				}
			});
		}
	}

	public void doRateTheApp() {
		final MainActivity activity = (MainActivity) rend.context;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.Dialog);
		builder.setIcon(R.drawable.star);
		builder.setTitle("Rate the App");
		builder.setMessage("Would you like to rate/review this app on the Play Market?");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Backs out of the activity before opening the store page. This path never
						// reloads the stage.
						activity.onBackPressed();
						Uri uri = Uri.parse("market://details?id="
								+ activity.getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						// The market: scheme needs a store app to handle it. If none is installed,
						// the ActivityNotFoundException falls back to the same page over http.
						try {
							activity.startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							activity.startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ activity.getPackageName())));
						}

					}
				});
		builder.setNegativeButton("Not now",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Same continue sequence as the stage-complete button, so declining to
						// rate still starts the next stage with its splash screen.
						rend.game.resetStage();
						rend.loadStage(rend.game.stage);
						rend.game.sendTracker();
						synchronized (rend) {
							rend.isInDialog=false;
							rend.isStageFinished=false;
							rend.game.resetStartTime();
							showSplashScreen();
						}
					}
				});

		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The lives, difficulty and firstPass changes happen at once on the calling thread, and the
	 * dialog follows on the UI thread.
	 */
	public void doTimeUp() {
		final MainActivity activity = (MainActivity) rend.context;
		if (!isPopupShowing) {
			// From MAX_STAGE_INDEX onward, running out of time shows no dialog and simply backs
			// out of the activity.
			if (rend.game.stage >= Game.MAX_STAGE_INDEX) {
				activity.onBackPressed();
			} else {
				rend.isInDialog = true;
				// Drops the difficulty to easy and clears firstPass. The next completion then will
				// not raise it back to hard.
				rend.game.difficulty = Game.DIFFICULTY_EASY;
				rend.game.decrementLives();
				rend.game.firstPass = false;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						
						final Dialog timeUpDialog = new Dialog(rend.context, R.style.noTitleDialog);
						timeUpDialog.setContentView(R.layout.time_up);
						timeUpDialog.setCancelable(false);
						timeUpDialog.setCanceledOnTouchOutside(false);
						TextView txt = (TextView) timeUpDialog.findViewById(R.id.txtTimeUp);
						txt.setText(txt.getText()+" "+rend.game.lives);
						Button btn1 = (Button) timeUpDialog.findViewById(R.id.button1);
						Button btn2 = (Button) timeUpDialog.findViewById(R.id.button2);
						btn1.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// lives was decremented before the dialog opened. A retry is
								// allowed while at least one life remains, and otherwise the
								// player is offered a trade or sent to the countdown.
								if(rend.game.lives>0){
									timeUpDialog.dismiss();
									synchronized(activity.mRenderer){
										rend.game.resetStage();
										rend.loadStage(rend.game.stage);
										rend.game.sendTracker();
										rend.isInDialog=false;
										rend.isStageFinished=false;
										rend.game.resetStartTime();
									}
								}else{
									if (rend.game.score >= Game.LIFE_PRICE)
									{
										// Passing false keeps this dialog open. A successful trade
										// only rewrites its life count, so pressing retry again
										// then finds lives above zero.
										doTradeLife(timeUpDialog, false);
									}
									else
									{
										timeUpDialog.dismiss();
										doOutOfLives(Game.CHILL_OUT_TIME);
									}
								}
								
							}
						});
						btn2.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								timeUpDialog.dismiss();
								activity.finish();								
							}
						});
						timeUpDialog.show();
				}});
			}
		}
	}

	/**
	 * delay is in seconds. The dialog ticks once a second and restores one life when the countdown
	 * ends.
	 */
	public void doOutOfLives(final long delay) {
		final MainActivity activity = (MainActivity) rend.context;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				final Dialog outOfLivesDialog = new Dialog(rend.context, R.style.noTitleDialog);
				outOfLivesDialog.setContentView(R.layout.out_of_lives);
				outOfLivesDialog.setCancelable(false);
				outOfLivesDialog.setCanceledOnTouchOutside(false);
				final TextView txt = (TextView) outOfLivesDialog.findViewById(R.id.count_down);
				// The new timer replaces any earlier one in the field, so later cancel calls reach
				// only this countdown.
				timer = new CountDownTimer(delay * 1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Integer division shows whole seconds left. For example, 4500 ms
						// remaining displays 4.
						txt.setText("" + millisUntilFinished / 1000);
					}

					@Override
					public void onFinish() {
						outOfLivesDialog.dismiss();
						synchronized (activity.mRenderer) {
							// The life granted here gives back exactly one life and resumes the
							// current stage without a splash screen.
							rend.game.lives++;
							rend.game.resetStage();
							rend.loadStage(rend.game.stage);
							rend.game.sendTracker();
							rend.isInDialog=false;
							rend.isStageFinished=false;
							rend.game.resetStartTime();
						}
					}
				}.start();
				
				Button btn1 = (Button) outOfLivesDialog.findViewById(R.id.button1);
				Button btn2 = (Button) outOfLivesDialog.findViewById(R.id.button2);
				Button btn3 = (Button) outOfLivesDialog.findViewById(R.id.button3);
				btn1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (rend.game.score >= Game.LIFE_PRICE)
						{
							// true makes a successful trade cancel the countdown, close this
							// dialog and resume the stage.
							doTradeLife(outOfLivesDialog, true);
						}
						else
						{
							AlertDialog.Builder bld = new AlertDialog.Builder(activity,R.style.Dialog);
							bld.setTitle("Sorry, you don't have enough dollar Bills");
							bld.setMessage("Would you like to purchase some?");
							bld.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Cancelling first keeps the countdown from granting a life
									// after the player has left for the purchase flow.
									timer.cancel();
									outOfLivesDialog.dismiss();
									activity.onBackPressed();
									activity.buyDollarBills();
								}
							});
							// Declining does nothing, so the countdown dialog stays up and keeps
							// running.
							bld.setNegativeButton("Not this time", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							bld.create().show();
						}
					}
				});
				btn2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Restart is offered only past stage 1. On stage 1 the button does
						// nothing.
						if (rend.game.stage > 1)
						{
							doRestartGame(outOfLivesDialog);
						}						
					}
				});
				btn3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Stops the countdown before finishing, so onFinish does not reload a
						// stage for a closed activity.
						timer.cancel();
						outOfLivesDialog.dismiss();
						activity.finish();						
					}
				});
				outOfLivesDialog.show();
			}
		});
	}

	/**
	 * dismissParent selects the caller's flow. true comes from the out-of-lives dialog, whose
	 * countdown is running, and false comes from the time-up dialog.
	 */
	public void doTradeLife(final Dialog parentDialog, final boolean dismissParent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(rend.context,R.style.Dialog);
		builder.setIcon(R.drawable.dollar_bill);
		builder.setTitle("You have " + rend.game.score + " dollar Bills available");
		builder.setMessage("Would you like to spend 1000 dollar Bills for an additional life?");
		builder.setPositiveButton("Trade",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						rend.game.tradeLife();
						if (dismissParent)
						{
							// The countdown is cancelled before the reload so that its onFinish
							// cannot add a second life.
							timer.cancel();
							parentDialog.dismiss();							
							synchronized (rend) {
								rend.game.resetStage();
								rend.loadStage(rend.game.stage);
								rend.game.sendTracker();
								rend.isInDialog=false;
								rend.isStageFinished=false;
								rend.game.resetStartTime();
							}
						}
						else
						{
							// In the time-up flow the dialog stays open, and only its text is
							// rebuilt from the string resource with the new life count.
							TextView txt = (TextView) parentDialog.findViewById(R.id.txtTimeUp);
							txt.setText(rend.context.getResources().getString(R.string.time_up_title)+ " "+rend.game.lives);
						}
					}
				});
		builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Declining in the countdown flow closes only this prompt and leaves the countdown
				// running. In the time-up flow it moves on to a new countdown.
				if (dismissParent)
				{
					dialog.dismiss();					
				}
				else
				{
					parentDialog.dismiss();
					doOutOfLives(Game.CHILL_OUT_TIME);
				}
			}
		});

		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Standalone trade outside any game-over flow. After the trade the activity saves and then
	 * reloads its data, and no stage is reloaded.
	 */
	public void doTradeLife() {
		AlertDialog.Builder builder = new AlertDialog.Builder(rend.context,R.style.Dialog);
		builder.setIcon(R.drawable.dollar_bill);
		builder.setTitle("You have " + rend.game.score + " dollar Bills available");
		builder.setMessage("Would you like to spend 1000 dollar Bills for an additional life?");
		builder.setPositiveButton("Trade",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						rend.game.tradeLife();
						((MainActivity) rend.context).saveData();
						((MainActivity) rend.context).loadData();
					}
				});
		builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Pauses first, so the clock is held for as long as the splash is up.
	 */
	public void showSplashScreen() {
		rend.game.pauseGame();
		final MainActivity activity = (MainActivity) rend.context;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				final Dialog splashDialog = new Dialog(rend.context,R.style.noTitleDialog);
				splashDialog.setContentView(R.layout.splash_screen);
				splashDialog.setCancelable(false);
				splashDialog.setCanceledOnTouchOutside(false);
				TextView txt1 = (TextView) splashDialog.findViewById(R.id.txtStage);
				// The stage count shown is out of a fixed 40.
				txt1.setText(txt1.getText()+ " "+rend.game.stage+"/40");
				TextView txt2 = (TextView) splashDialog.findViewById(R.id.txtLives);
				txt2.setText(txt2.getText()+ " "+rend.game.lives);
				TextView txt3 = (TextView) splashDialog.findViewById(R.id.txtScore);
				txt3.setText(txt3.getText()+ " "+rend.game.score);
				
				ImageView img = (ImageView) splashDialog.findViewById(R.id.imgSplash);
				img.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the image is the only way out, since the dialog cannot be
						// cancelled. This is where the game resumes and isInDialog clears.
						splashDialog.dismiss();
						rend.game.unpauseGame();
						synchronized(activity.mRenderer){
							rend.isInDialog=false;
						}
					}
				});
				splashDialog.show();
			}});
	}	

	public void showOptionsList() {
		// Both an affordable price and at least one active option are needed. Otherwise an
		// information dialog appears instead of the list.
		if ((rend.game.score >= Game.OPTION_PRICE) && (!rend.game.activeOptions.isEmpty()))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(rend.context,R.style.Dialog);
			builder.setIcon(R.drawable.scales1);
			builder.setTitle("Choose an option");			

			builder.setItems(prepareOptionsList(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes the labels from prepareOptionsList, which walks
							// activeOptions in the same order.
							TriggerObject obj=rend.game.activeOptions.get(which);
							obj.showOption(obj);
						}
					});
			builder.setCancelable(false);
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(rend.context,R.style.Dialog);
			builder.setIcon(R.drawable.scales1);
			builder.setTitle("You have " + rend.game.score + " dollar Bills available");
			builder.setMessage("There are no available options at this time");
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Resumes the game and clears both isInDialog and isPopupShowing under the
					// renderer lock.
					rend.game.unpauseGame();
					synchronized(rend){
						rend.isInDialog=false;
						((MainActivity) rend.context).interf.isPopupShowing = false;
					}
				}
			});

			builder.setCancelable(false);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private String[] prepareOptionsList() {
		String[] list = new String[rend.game.activeOptions.size()];
		int index = 0;
		
		// index advances only when an option's type matches one of the six cases.
		for (TriggerObject opt : rend.game.activeOptions) {
			switch (opt.type) {
			case TriggerObject.TYPE_EXTRA_TIME:
				list[index++] = "get a second extra time bonus";
				break;
			case TriggerObject.TYPE_TRAP:
				list[index++] = "cancel the trap";
				break;
			case TriggerObject.TYPE_TURN:
				list[index++] = "cancel the turning point";
				break;
			case TriggerObject.TYPE_BLACKOUT:
				list[index++] = "cancel the blackout";
				break;
			case TriggerObject.TYPE_STRETCH:
				list[index++] = "cancel the maze stretch";
				break;
			case TriggerObject.TYPE_MAP_GLANCE:
				list[index++] = "glance at the map";
				break;
			}
		}

		return list;
	}
	
	
	/**
	 * Unlike the methods that post through runOnUiThread, this builds and shows its dialog on the
	 * calling thread, so callers must already be on the UI thread.
	 */
	public void showPauseScreen() {
		final MainActivity activity = (MainActivity) rend.context;
		final ImageView expandedImageView = new ImageView(rend.context);
		final Dialog popupDialog = new Dialog(rend.context,R.style.noTitleDialog);
		expandedImageView.setImageResource(R.drawable.paused);
		expandedImageView.setAdjustViewBounds(true);
		expandedImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
				rend.game.unpauseGame();
				synchronized(rend){
					rend.isInDialog=false;
					activity.interf.isPopupShowing = false;
				}
			}});
		popupDialog.setContentView(expandedImageView);
		popupDialog.setCancelable(false);
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();
	}

	/**
	 * parentDialog is the out-of-lives dialog. Confirming cancels its countdown, closes it and
	 * starts over from stage 1.
	 */
	void doRestartGame(final Dialog parentDialog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(rend.context,R.style.Dialog);
		builder.setIcon(R.drawable.eraser);
		builder.setTitle("Start a new game");
		builder.setMessage("All of your progress will be lost... Do it anyway?");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						timer.cancel();
						parentDialog.dismiss();
						synchronized (rend) {
							// Stage, score and lives go back to their starting values, and the
							// trigger grid is replaced before stage 1 loads.
							rend.game.stage = 1;
							rend.game.score = 0;
							rend.game.lives = Game.START_LIVES;
							rend.game.resetStage();
							rend.objects=new TriggerObject[rend.NUM_FRAGS][rend.NUM_FRAGS];
							rend.loadStage(rend.game.stage);
							rend.game.sendTracker();
							rend.isInDialog=false;
							rend.isStageFinished=false;
							rend.game.resetStartTime();
							showSplashScreen();
						}
					}
				});
		// Declining leaves the out-of-lives dialog and its countdown as they were.
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}	
}
