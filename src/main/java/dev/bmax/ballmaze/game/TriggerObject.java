/*
 * Applies the effects of maze triggers hit by the ball and runs the dialogs around them. Each
 * TriggerObject holds one type code; doAction changes Game and renderer state for that type, may
 * queue the trigger in game.activeOptions as an option the player can buy, and on the first hit of
 * a type pauses the game and calls showPopup. showPopup and showOption build dialogs whose
 * listeners unpause the game and clear the renderer's isInDialog and the interface's
 * isPopupShowing flags. The static firstTimer array and teleport coordinates are shared by every
 * instance.
 */
package dev.bmax.ballmaze.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import dev.bmax.ballmaze.R;
import dev.bmax.ballmaze.act.MainActivity;

@SuppressLint("NewApi")
// class TriggerObject is able to communicate with the MainActivity
public class TriggerObject {
Context context;
static final int TYPE_EXTRA_TIME = 0;
static final int TYPE_TRAP = 1;
static final int TYPE_TELEPORT = 2;
static final int TYPE_TURN = 3;
static final int TYPE_BLACKOUT = 4;
static final int TYPE_STRETCH = 5;
static final int TYPE_MAP_GLANCE = 6;
/**
 * Equals the number of type codes 0 to 6, which is also the length of firstTimer.
 */
static final int NUM_TYPES = 7;

static final int ANIMATION_LENGTH = 1000;
static final int TRIGGER_ACTION_LENGTH = 15000;
/**
 * Static, so all triggers share one pair of teleport endpoints; showOption reads them to pick the
 * teleport target.
 */
static int tele1Row, tele1Col, tele2Row, tele2Col;
static final int TIME_BONUS = 10;
/**
 * One flag per type code, indexed by type, so a type's explanatory popup appears only on its first
 * hit. Being static, the flags persist for as long as the class stays loaded, not just for one
 * game.
 */
static boolean firstTimer[] = {true, true, true, true, true, true, true};

/**
 * Holds one of the TYPE_ constants and selects the branch taken in doAction, showPopup and
 * showOption.
 */
int type;
boolean active = true;

TriggerObject(int type, Context context) {
    this.type = type;
    // Every method later casts the context to MainActivity, so a context of any other kind throws
    // ClassCastException.
    this.context = context;
}
// called from the renderer when the ball hits a trigger; applies the trigger's effect to the game
void doAction() {
    final MainActivity activity = (MainActivity) context;
    final Game game = activity.mRenderer.game;
    // if activeOptions does not contain another instance of this option, add this option
    if ((type != TYPE_TELEPORT) && (!game.optListContains(type)) && (game.score >= Game.OPTION_PRICE)) {
        game.activeOptions.add(this);
        activity.mRenderer.isThereOption = true;
        // if it's not the first pass, also offer a glance at the map of the current stage
        if (!game.firstPass && !game.optListContains(TYPE_MAP_GLANCE)) // optList not contains MapGlance
            game.activeOptions.add(new TriggerObject(TYPE_MAP_GLANCE, context));
    }

    switch (type) {
        case TYPE_EXTRA_TIME:
            // An option bought later adds another TIME_BONUS, so 10 becomes 20 seconds in total.
            game.timeBonus += TIME_BONUS;
            if (firstTimer[TYPE_EXTRA_TIME]) {
                game.pauseGame();
                activity.mRenderer.isInDialog = true;
                showPopup(this);
                firstTimer[TYPE_EXTRA_TIME] = false;
            } else {
                // Later hits only show a toast, posted to the UI thread because a toast needs a
                // thread with a looper.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "+" + TIME_BONUS + " seconds", Toast.LENGTH_LONG).show();
                    }
                });
            }
            break;
        case TYPE_TRAP:
            // Buying the trap option adds TIME_BONUS back, so the net change becomes -10 + 10 = 0.
            game.timeBonus -= TIME_BONUS;
            if (firstTimer[TYPE_TRAP]) {
                game.pauseGame();
                activity.mRenderer.isInDialog = true;
                showPopup(this);
                firstTimer[TYPE_TRAP] = false;
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "-" + TIME_BONUS + " seconds", Toast.LENGTH_LONG).show();
                    }
                });
            }
            break;
        case TYPE_TELEPORT:
            // The start time is recorded on every hit, but the game is paused only the first time,
            // when the popup needs an answer.
            game.teleStartMillis = System.currentTimeMillis();
            if (firstTimer[TYPE_TELEPORT]) {
                game.pauseGame();
                showPopup(this);
                firstTimer[TYPE_TELEPORT] = false;
            }
            break;
        case TYPE_TURN:
            game.pauseGame();
            // Flipping the sign marks the stage as turned; showOption reads this sign to snap
            // angleZ back and flips it again to undo the turn.
            game.rend.turnAdaptor *= -1;
            game.rend.isStageRotating = true;
            game.turnStartMillis = System.currentTimeMillis();

            if (firstTimer[TYPE_TURN]) {
                showPopup(this);
                activity.mRenderer.isInDialog = true;
                firstTimer[TYPE_TURN] = false;
            }
            break;
        case TYPE_BLACKOUT:
            // A first blackout pauses and starts it; a repeated hit while one is active only
            // restarts its clock and timer, which extends it without another pause or popup.
            if (!game.rend.isThereBlackOut) {
                game.pauseGame();
                game.rend.startTimeMillis = System.currentTimeMillis();
                game.blackStartMillis = game.rend.startTimeMillis;
                game.rend.isThereBlackOut = true;
                // Resetting the shared renderer timer restarts the effect's countdown from this
                // hit.
                game.rend.timer.reset();
                if (firstTimer[TYPE_BLACKOUT]) {
                    showPopup(this);
                    firstTimer[TYPE_BLACKOUT] = false;
                }
            }
            else {
                game.rend.startTimeMillis = System.currentTimeMillis();
                game.blackStartMillis = game.rend.startTimeMillis;
                game.rend.timer.reset();
            }
            break;
        case TYPE_STRETCH:
            if (!game.rend.isThereStretch) { // no previous Stretch Power-up
                game.pauseGame();
                game.rend.isThereStretch = true;
                game.rend.timer.reset();
                // Because ZOOM_FRAME_X is half of the VISIBLE_FRAGS_X divisor used for relatPosX, this
                // offset is measured from the horizontal middle of the frame.
                game.rend.zoomOffsetX = game.posX - game.rend.framePosX - game.rend.ZOOM_FRAME_X;
                // Y uses -posY throughout because the ball's posY grows in the opposite direction
                // to the frame's row offset.
                game.rend.zoomOffsetY = -game.posY - game.rend.framePosY - game.rend.ZOOM_FRAME_Y;
                // Clamps the zoom offset so it never pushes the view past the ball. For example,
                // with posX 1.5, framePosX 0 and ZOOM_FRAME_X 4 the raw offset is -2.5, which is
                // below -1.5 and so is raised to -1.5.
                if (game.rend.zoomOffsetX < -game.posX) game.rend.zoomOffsetX = -game.posX;
                if (game.rend.zoomOffsetY > -game.posY) game.rend.zoomOffsetY = -game.posY;
                // Ball position inside the visible frame as a fraction of the frame size, e.g.
                // posX 3, framePosX 1 and VISIBLE_FRAGS_X 8 give 0.25.
                game.rend.relatPosX = (game.posX - game.rend.framePosX) / game.rend.VISIBLE_FRAGS_X;
                game.rend.relatPosY = (-game.posY - game.rend.framePosY) / game.rend.VISIBLE_FRAGS_Y;
                game.rend.startTimeMillis = System.currentTimeMillis();
                game.stretchStartMillis = game.rend.startTimeMillis;
                // Reset to zero here; the popup's click handler later stores how long the popup
                // kept the game paused.
                game.stretchDelayMillis = 0;
                if (firstTimer[TYPE_STRETCH]) {
                    showPopup(this);
                    firstTimer[TYPE_STRETCH] = false;
                }
            } else {
                // A repeated stretch keeps the current zoom and only restarts its timing.
                game.rend.timer.reset();
                game.rend.startTimeMillis = System.currentTimeMillis();
                game.stretchStartMillis = game.rend.startTimeMillis;
                game.stretchDelayMillis = 0;
            }
            break;
        default:
            break;
    }
    // Marks this trigger as used once its effect has been applied, whichever branch ran.
    this.active = false;
}

/**
 * Shows the explanatory image for this trigger's type in a dialog that only a tap on the image
 * closes, and that tap unpauses the game.
 */
void showPopup(final TriggerObject parent) {
    final MainActivity activity = (MainActivity) context;
    final Game game = activity.mRenderer.game;
    // Set on the calling thread before the dialog is posted, so the flag is already true while the
    // UI thread is still building the dialog.
    activity.interf.isPopupShowing = true;
    activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            try {
                ImageView expandedImageView = new ImageView(context);
                // Teleport, turn, blackout and stretch use the delayed dialog style; extra time
                // and trap use the plain one.
                boolean isDelayed = false;
                switch (type) {
                    case TYPE_EXTRA_TIME:
                        expandedImageView.setImageResource(R.drawable.extra_time);
                        isDelayed = false;
                        break;
                    case TYPE_TRAP:
                        expandedImageView.setImageResource(R.drawable.trap);
                        isDelayed = false;
                        break;
                    case TYPE_TELEPORT:
                        isDelayed = true;
                        expandedImageView.setImageResource(R.drawable.teleport);
                        break;
                    case TYPE_TURN:
                        isDelayed = true;
                        expandedImageView.setImageResource(R.drawable.turning_point);
                        break;
                    case TYPE_BLACKOUT:
                        isDelayed = true;
                        expandedImageView.setImageResource(R.drawable.blackout);
                        break;
                    case TYPE_STRETCH:
                        isDelayed = true;
                        expandedImageView.setImageResource(R.drawable.stretch);
                        break;
                    default:
                        break;
                }
                final Dialog popupDialog = new Dialog(context, isDelayed ? R.style.noTitleDelayedDialog : R.style.noTitleDialog);
                expandedImageView.setAdjustViewBounds(true);
                expandedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog.dismiss();
                        game.unpauseGame();
                        // Blackout and stretch record how long the popup kept the game paused,
                        // measured from the start time doAction stored, so their effect timing can
                        // discount that pause.
                        synchronized (activity.mRenderer) {
                            activity.mRenderer.isInDialog = false;
                            activity.interf.isPopupShowing = false;
                            if (type == TYPE_BLACKOUT)
                                game.blackDelayMillis = System.currentTimeMillis() - game.blackStartMillis;
                            if (type == TYPE_STRETCH)
                                game.stretchDelayMillis = System.currentTimeMillis() - game.stretchStartMillis;
                        }
                    }
                });
                popupDialog.setContentView(expandedImageView);

                // With cancel and outside touches disabled, tapping the image is the only way to
                // close the popup, so the unpause in its listener always runs.
                popupDialog.setCancelable(false);
                popupDialog.setCanceledOnTouchOutside(false);
                popupDialog.show();
            } catch (Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    });
}

// Create an alert dialog to let the user trade the dollar Bills
void showOption(final TriggerObject parent) {
    final MainActivity activity = (MainActivity) context;
    final Game game = activity.mRenderer.game;
    // The dialog title shows the current score, and the message depends on this trigger's type.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Dialog);
                // Set the dialog icon
builder.setIcon(R.drawable.scales1);
                // Set the dialog title
builder.setTitle("You have " + game.score + " dollar Bills available");

                //Set the dialog message && function
                switch (type) {
                    case TYPE_EXTRA_TIME:
                        builder.setMessage("Would you like to spend 500 dollar Bills to double the time bonus?");
                        break;
                    case TYPE_TRAP:
                        builder.setMessage("Would you like to spend 500 dollar Bills to cancel the trap?");
                        break;
                    case TYPE_TELEPORT:
                        builder.setMessage("Would you like to spend 500 dollar Bills to cancel the teleportation?");
                        break;
                    case TYPE_TURN:
                        builder.setMessage("Would you like to spend 500 dollar Bills to cancel the turning point?");
                        break;
                    case TYPE_BLACKOUT:
                        builder.setMessage("Would you like to spend 500 dollar Bills to cancel the blackout?");
                        break;
                    case TYPE_STRETCH:
                        builder.setMessage("Would you like to spend 500 dollar Bills to cancel the expansion?");
                        break;
                    case TYPE_MAP_GLANCE:
                        builder.setMessage("Would you like to spend 500 dollar Bills to glance at the map?");
                        break;
                    default:
                        break;
                }

// Set the alert dialog yes button click listener
builder.setPositiveButton("Trade", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (type) {
                            case TYPE_EXTRA_TIME:
                                game.timeBonus += TIME_BONUS;
                                break;
                            case TYPE_TRAP:
                                game.timeBonus += TIME_BONUS;
                                break;
                            case TYPE_TELEPORT:
                                // The ball's column is the integer part of lastPosX minus
                                // BALL_RADIUS. If it differs from tele1Col the ball goes to
                                // endpoint 1, otherwise to endpoint 2; e.g. with tele1Col 3 and
                                // 3.4 the column is 3, so it goes to endpoint 2.
                                if ((int) (game.lastPosX - Game.BALL_RADIUS) != tele1Col)
                                    game.teleport(tele1Col, tele1Row);
                                else game.teleport(tele2Col, tele2Row);
                                break;
                            case TYPE_TURN:
                                synchronized (game.rend) {
                                    // Snaps the stage straight to its resting angle, 0 when
                                    // turnAdaptor is negative and 180 otherwise, then restores
                                    // turnAdaptor to its sign before the turn and stops the
                                    // rotation.
                                    if (game.rend.turnAdaptor < 0) game.rend.angleZ = 0.0f;
                                    else game.rend.angleZ = 180.0f;
                                    game.rend.turnAdaptor *= -1;
                                    game.rend.isStageRotating = false;
                                }
                                break;
                            case TYPE_BLACKOUT:
                                synchronized (game.rend) {
                                    game.rend.isThereBlackOut = false;
                                    game.rend.isStopWatchShowing = false;
                                    game.blackDelayMillis = 0;
                                }
                                break;
                            case TYPE_STRETCH:
                                synchronized (game.rend) {
                                    // Restores the unzoomed scale, camera distance and offsets,
                                    // then hides the stopwatch.
                                    game.rend.factorX = game.rend.factorY = game.rend.factorZ = 1.0f;
                                    game.rend.distZ = game.rend.DIST_Z;
                                    game.rend.zoomOffsetX = game.rend.zoomOffsetY = 0.0f;
                                    game.rend.isThereStretch = false;
                                    game.rend.isStopWatchShowing = false;
                                    game.stretchDelayMillis = 0;
                                    // Moves the ball so its position within the current cell lies
                                    // between 0.25 and 0.75. E.g. posX 4.1 has fraction 0.1 and
                                    // becomes 4.25; posY -2.9 gives -posY 2.9 with fraction 0.9,
                                    // and posY becomes -2.75.
                                    float relatPosX = game.posX - (int) game.posX;
                                    float relatPosY = (-game.posY) - ((int) (-game.posY));
                                    if (relatPosX < 0.25f)
                                        game.posX += (0.25f - relatPosX);
                                    else if (relatPosX > 0.75f) game.posX -= (relatPosX - 0.75f);
                                    if (relatPosY < 0.25f) game.posY -= (0.25f - relatPosY);
                                    else if (relatPosY > 0.75f) game.posY += (relatPosY - 0.75f);
                                }
                                break;
                            case TYPE_MAP_GLANCE:
                                final ImageView expandedImageView = new ImageView(activity);
                                // The map image is drawn for the current stage and shown in a
                                // dialog with no close button.
                                expandedImageView.setImageBitmap(activity.mRenderer.map.makeMap(game.stage));
                                final Dialog popupDialog = new Dialog(activity, R.style.noTitleDialog);
                                expandedImageView.setAdjustViewBounds(true);

                                popupDialog.setContentView(expandedImageView);

                                popupDialog.setCancelable(false);
                                popupDialog.setCanceledOnTouchOutside(false);
                                popupDialog.show();

                                // Runs for 10 seconds with ticks every 100 ms; each tick lowers
                                // alpha by 0.0075, about 0.75 over the roughly 100 ticks, so the
                                // map fades from fully opaque to nearly a quarter before closing.
                                new CountDownTimer(10000, 100) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        expandedImageView.setAlpha(expandedImageView.getAlpha() - 0.0075f);
                                    }
                                    @Override
                                    public void onFinish() {
                                        // Closing here is what unpauses the game for the map
                                        // glance, which is why the Trade handler skips its own
                                        // unpause for this type.
                                        popupDialog.dismiss();
                                        game.unpauseGame();
                                        synchronized (activity) {
                                            activity.mRenderer.isInDialog = false;
                                            activity.interf.isPopupShowing = false;
                                        }
                                    }
                                }.start();
                                break;
                            default:
                                break;
                        }
                        // After the purchase the option leaves the queue, and the option indicator
                        // is cleared once no options remain or the score falls below OPTION_PRICE.
                        game.tradeOption();
                        game.activeOptions.remove(parent);
                        if (game.activeOptions.isEmpty() || (game.score < Game.OPTION_PRICE))
                            activity.mRenderer.isThereOption = false;
                        // the map glance dialog unpauses the game itself when its timer finishes
                        if (type != TYPE_MAP_GLANCE) {
                            game.unpauseGame();
                            synchronized (activity) {
                                activity.mRenderer.isInDialog = false;
                                activity.interf.isPopupShowing = false;
                            }
                        }
                    }
                });

// Set the alert dialog no button click listener
builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    // Declining changes nothing but unpauses the game and clears the dialog flags,
                    // leaving the option queued.
                    public void onClick(DialogInterface dialog, int which) {
                        game.unpauseGame();
                        synchronized (activity) {
                            activity.mRenderer.isInDialog = false;
                            activity.interf.isPopupShowing = false;
                        }
                    }
                });

// Not cancelable, so the player must choose Trade or No, and both paths end by clearing isInDialog
// and isPopupShowing.
builder.setCancelable(false);
                // Create the alert dialog
                AlertDialog alertDialog = builder.create();
                // Finally, display the alert dialog
                alertDialog.show();
    }
}
