package dev.bmax.ballmaze.game;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dev.bmax.ballmaze.act.MainActivity;
import dev.bmax.ballmaze.app.BillMazeApp;

import java.util.ArrayList;

/**
 * Wrapper class for all aspects of the game that can not be considered graphics-oriented code. 
 * It contains all the physics simulation and contains all the methods for pausing and resuming the game.
 * It can be considered a controller according to the principles of the Model View Controller pattern.
 * 
 *
 */
public class Game {
	
	MazeRenderer rend;
	
	//current object position
	float posX, posY, posZ;
	
	//current acceleration
	float accelX, accelY;
		
	//previous position
	float lastPosX, lastPosY;
	
	//previous time parameters
	long lastT;
	float lastDeltaT;
	
	//physics parameters
	public static final float ACCEL_FACTOR = 5f;
	public static final float ACCEL_LIMIT = 20f;
	public static final float BALL_RADIUS = 0.25f;
	public static final float FRICTION = 0.001f;
	public static final float ONE_LESS_FRICTION = 0.999f;
	public static final float THRESHOLD_VELOCITY = 2f;
	public static final float HIGH_VELOCITY = 2f;
	float topVelocity = THRESHOLD_VELOCITY;
	
	
	public int stage;
	boolean isCollisionX, isCollisionY;
	public static final float MAZE_SIZE = 25f;
	public int score;
	int startTime, elapsedTime, timeBonus;
	public int points;
	int timeCompensation;
	public boolean firstPass = true;
	public boolean isPaused = false;
	long pauseMillis;
	public int lives;
	public static final String stageMapPrefix = "stages/l";
	boolean isRollingX = true;
	boolean isRollingY = true;
	public static final int MAX_STAGE_INDEX = 41;
	
	//teleporting
	float teleStartX, teleStartY, teleStartZ = 0, teleEndX, teleEndY, teleEndZ = -1, teleDX, teleDY, teleDZ = -0.002f;
	long teleStartMillis;
	
	//blackout
	long blackStartMillis, blackDelayMillis;
	
	//difficulty adaptation
	TriggerObject lastTrigger;
	ArrayList<TriggerObject> activeOptions;
	float[] performance;
	float difficulty;
	long stretchStartMillis, stretchDelayMillis;
	public static final float DIFFICULTY_EASY = 0.4f;
	public static final float DIFFICULTY_HARD = 0.8f;
	
	//tilt compensation
	long turnStartMillis;
	public static final int CHILL_OUT_TIME = 120;
	
	//game settings
	public static final int MAX_PLAY_TIME = 60, SCORE_PER_SEC = 10, START_LIVES = 5, LIFE_PRICE = 1000, 
			OPTION_PRICE = 500, FIRST_PASS_BONUS = 100, PURCHASE_AMOUNT = 10000, NUM_FRAGS = 25;
	
	/** 
	 * Class constructor, assigns a reference to the OpenGL renderer and initializes all game parameters
	 * in preparation for all stages. The separate stage initialization phase is done in resetStage();
	 *  
	 * @param renderer An instance of the MazeRenderer class.
	 */
	Game(MazeRenderer renderer){
		//assign the rendering (OpenGL) object
		this.rend = renderer;
		
		posX = 0.5f;
		posY = -0.5f;
		lastPosX = 0.5f;
		lastPosY = -0.5f;
		
		for(int i = 0; i < TriggerObject.NUM_TYPES; i++)
			TriggerObject.firstTimer[i] = true;
		
		TriggerObject.tele2Row = -1;
		TriggerObject.tele1Row = -1;
		TriggerObject.tele2Col = -1;
		TriggerObject.tele1Col = -1;
		
		//difficulty adaptation
		lastTrigger = null;
		activeOptions = new ArrayList<TriggerObject>();
		
		//initialize boolean flags for OpenGL rendering
		rend.angleZ = 0f;
		rend.turnAdaptor = 1f;
		rend.isStageRotating = false;
		rend.isThereBlackOut = false;
		rend.isTeleporting = false;
		rend.isStopWatchShowing = false;
		rend.isThereOption = false;
		rend.isThereStretch = false;
		rend.factorZ = 1f;
		rend.factorY = rend.factorX = 1f;
		rend.distZ = rend.DIST_Z;
		
		rend.zoomOffsetY = rend.zoomOffsetX = 0f;
		
		performance = new float[MAX_STAGE_INDEX + 1];//42
		
		difficulty = DIFFICULTY_EASY;
		
		startTime = (int) (System.currentTimeMillis() / 1000);
	}
	
	/**
	 * Performed once per frame. This instance method serves as the 'heart' of the 
	 * simulation that is this game. It checks how much time has passed since the last update,
	 * then has the new position of the ball calculated and resolves collisions. It delegates the actual calculation
	 * to another method. 
	 *  
	 * If the game is in a paused state the method returns immediately.
	 * 
	 * @param sx The raw 'x' value from the accelerometer
	 * @param sy The raw 'y' value from the accelerometer
	 * @param t The current time
	 */
	void update(float sx, float sy, long t){
		
		//game run loop
		if(!isPaused){
			
			if(lastT != 0){
				// Milliseconds to seconds. The first update after a reset or unpause has lastT 0,
				// so it only records the time and does not move the ball.
				float deltaT = (t - lastT) * 0.001f;
				
				// The time ratio needs two measured intervals, so physics also waits for the
				// second frame. For example, 0.02 s after 0.016 s gives a compensation of 1.25.
				if(lastDeltaT != 0){
					float deltaTC = deltaT / lastDeltaT;
					
					computePhysics(sx, sy, deltaT, deltaTC);
				}
				lastDeltaT = deltaT;
			}
			lastT = t;
			resolveCollisions();
		}
	}
	
	
	/**
	 * Performs the physics calculations on the new position using the 
	 * Verlet method. In this software, 
	 * the algorithm is implemented by storing the position of the last turn of the game
	 * and by multiplying the last displacement by a time compensation parameter that is responsible for the relative time of the last and current loop, as a quotient of C = deltaT2 / deltaT1.
	 * 
	 * <br>The displacement is damped by the friction parameter. Acceleration in this two-dimensional 
	 * case is derived from the tilt of the device.
	 * 
	 * @param sx The raw 'x' value from the accelerometer
	 * @param sy The raw 'y' value from the accelerometer
	 * @param deltaT The measured amount of time that has passed since the last update
	 * @param deltaTC Time compensation parameter
	 */
	void computePhysics(float sx, float sy, float deltaT, float deltaTC){
		//compensate orientation of tilt
		float roff = sy - MainActivity.tiltCompensation * rend.turnAdaptor;
		
		//calculate acceleration (force of gravity) in 2 dimensions
		
		//during a bounce the acceleration decays until it drops below the threshold
		if(rend.isBouncingX){
			// After a bounce the reversed acceleration shrinks by 0.6 each frame until it is
			// within ±HIGH_VELOCITY. For example, -15 becomes -9, -5.4, -3.24, -1.944, and then
			// tilt control returns.
			if(accelX > HIGH_VELOCITY || accelX < - HIGH_VELOCITY)
				accelX *= 0.6f;
			else
				rend.isBouncingX = false;
		}
		else
			accelX = - sx * ACCEL_FACTOR;
		
		if(rend.isBouncingY){
			if(accelY > HIGH_VELOCITY || accelY < - HIGH_VELOCITY)
				accelY *= 0.6f;
			else
				rend.isBouncingY = false;
		}
		else
			accelY = - roff * ACCEL_FACTOR;
		
		//acceleration limit
		if(accelX > ACCEL_LIMIT)
			accelX = ACCEL_LIMIT;
		
		if(accelX < -ACCEL_LIMIT)
			accelX = -ACCEL_LIMIT;
		
		if(accelY > ACCEL_LIMIT)
			accelY = ACCEL_LIMIT;
		
		if(accelY < -ACCEL_LIMIT)
			accelY = -ACCEL_LIMIT;
		
		// Stretch halves both the acceleration here and the collision radius in resolveCollisions.
		if(rend.isThereStretch){
			accelX *= 0.5f;
			accelY *= 0.5f;
		}

		// Perform the Verlet integration
		float deltaTdeltaT = deltaT * deltaT;
		// The new position is pos + 0.999 * C * (pos - lastPos) + a * dt². With posX 1.0, lastPosX
		// 0.9, C 1 and zero acceleration, x = 1.0999.
		float x = posX + ONE_LESS_FRICTION * deltaTC * (posX - lastPosX) + accelX * deltaTdeltaT;
		float y = posY + ONE_LESS_FRICTION * deltaTC * (posY - lastPosY) + accelY * deltaTdeltaT;
			
		// Save the old values
		lastPosX = posX;
		lastPosY = posY;

		// Updated values
		posX = x;
		posY = y;
	}

	
	/**
	 * Because it is easier to work on collision detection in the array coordinate system, 
	 * the coordinates are transformed into it (the y axis is inverted) while the physics-based position fields are left unchanged
	 * until the ball is clamped to the computed boundaries.
	 */
	void resolveCollisions(){
		
		//resolve collisions in 2 dimensions (x, y):
		
		//define maximum boundaries
		float offset = BALL_RADIUS;//ball radius
		if(rend.isThereStretch)
			offset = BALL_RADIUS / 2f;
		
		// FRICTION is reused here as a small gap that keeps the ball's edge strictly inside the
		// maze.
		float maxX = MAZE_SIZE - offset - FRICTION;
		float maxY = MAZE_SIZE - offset - FRICTION;
		float minX = offset;
		float minY = offset;
		
		//transform the coordinates
		float newX = posX;
		// Physics y grows upward and is negative inside the maze, while mask rows grow downward,
		// so y is negated.
		float newY = -posY;
		float lastX = lastPosX;
		float lastY = -lastPosY;
		
		//get matrix coordinates
		int colLeft, colRight, rowTop, rowBottom;
		// These are the cells under the ball's bounding box at the previous position. When colLeft
		// equals colRight, the ball lies within one column.
		colLeft = (int) (lastX - offset);
		colRight = (int) (lastX + offset);
		rowTop = (int) (lastY - offset);
		rowBottom = (int) (lastY + offset);
		
		float newLeft, newRight, newTop, newBottom;
		boolean isCollisionDetected = false;
		
		//calculate prospective coordinates
		newLeft = newX - offset;
		newRight = newX + offset;
		newTop = newY - offset;
		newBottom = newY + offset;
		
		//a mask value of TYPE_WALL marks a wall cell
		
		//go to the right
		if(newX - lastX > 0){
			// Scan the columns from the old right-edge column to the new one. i = 0 is the cell
			// already occupied, and colRight + i stays at 24 or below.
			for(int i = 0; i <= (int) newRight - colRight; i++){
				if(i > 0 && colRight < NUM_FRAGS - i){
					if(rowTop != rowBottom){
						if(rend.mask[colRight + i][rowTop] == rend.TYPE_WALL || rend.mask[colRight + i][rowBottom] == rend.TYPE_WALL){
							// The right edge stops just short of the wall column. For a wall in
							// column 5 with offset 0.25, maxX = 4.749.
							maxX = colRight + i - offset - FRICTION;	 
							isCollisionDetected = true;
							break;
						}
					}
					else if(rend.mask[colRight + i][rowTop] == rend.TYPE_WALL){
						maxX = colRight + i - offset - FRICTION;	 
						isCollisionDetected = true;
						break;
					}
				}
			}
		}
		//go to the left
		else if(newX - lastX < 0){
			for(int i = 0; i <= colLeft - (int) newLeft; i++){
				if(i > 0 && colLeft >= i){
					if(rowTop != rowBottom){
						if(rend.mask[colLeft - i][rowTop] == rend.TYPE_WALL || rend.mask[colLeft - i][rowBottom] == rend.TYPE_WALL){
							// A wall in column c spans c to c+1, so the left edge stops just past
							// it. For c = 3, minX = 3 + 0.25 + 1.001 = 4.251.
							minX = colLeft - i + offset + 1.001f;	 
							isCollisionDetected = true;
							break;
						}
					}
					else if(rend.mask[colLeft - i][rowTop] == rend.TYPE_WALL){
						minX = colLeft - i + offset + 1.001f;	 
						isCollisionDetected = true;
						break;
					}
				}
			}
		}
		
			//go down
			if(newY - lastY > 0){
				for(int i = 0; i <= (int) newBottom - rowBottom; i++){
					if(i > 0 && rowBottom < NUM_FRAGS - i){
						if(colLeft != colRight){
							if(rend.mask[colLeft][rowBottom + i] == rend.TYPE_WALL || rend.mask[colRight][rowBottom + i] == rend.TYPE_WALL){
								maxY = rowBottom + i - offset - FRICTION;
								isCollisionDetected = true;
								break;
							}
						}
						else if(rend.mask[colLeft][rowBottom + i] == rend.TYPE_WALL){
							maxY = rowBottom + i - offset - FRICTION;
							isCollisionDetected = true;
							break;
						}
					}
				}
			}
			//go up
			else if(newY - lastY < 0){
				for(int i = 0; i <= rowTop - (int) newTop; i++){
					if(i > 0 && rowTop >= i){
						if(colLeft != colRight){
							if(rend.mask[colLeft][rowTop - i] == rend.TYPE_WALL || rend.mask[colRight][rowTop - i] == rend.TYPE_WALL){
								minY = rowTop - i + offset + 1.001f;
								isCollisionDetected = true;
								break;
							}
						}
						else if(rend.mask[colLeft][rowTop - i] == rend.TYPE_WALL){
							minY = rowTop - i + offset + 1.001f;
							isCollisionDetected = true;
							break;
						}
					}
				}
			}
			
			//additional checking to avoid corners
			//if not at a corner already
			//move in more filled direction
			if(newX - lastX > 0 && lastY - newY > 0 && !isCollisionDetected && colRight < 24 && rowTop > 0 && rend.mask[colRight + 1][rowTop - 1] == rend.TYPE_WALL){
				if(Math.abs(accelX) > Math.abs(accelY)){
					minY = rowTop - 1 + offset + 1.001f;
				}
				else{
					maxX = colRight + 1 - offset - FRICTION;
				}
			}
			if(newX - lastX > 0 && lastY - newY < 0 && !isCollisionDetected && colRight < 24 && rowBottom < 24 && rend.mask[colRight + 1][rowBottom + 1] == rend.TYPE_WALL){
				if(Math.abs(accelX) > Math.abs(accelY)){
					maxY = rowBottom + 1 - offset - FRICTION;
				}
				else{
					maxX = colRight + 1 - offset - FRICTION;
				}
			}
			if(newX - lastX < 0 && lastY - newY > 0 && !isCollisionDetected && colLeft > 0 && rowTop > 0 && rend.mask[colLeft - 1][rowTop - 1] == rend.TYPE_WALL){
				if(Math.abs(accelX) > Math.abs(accelY)){
					minY = rowTop - 1 + offset + 1.001f;
				}
				else{
					minX = colLeft - 1 + offset + 1.001f;
				}
			}
			if(newX - lastX < 0 && lastY - newY < 0 && !isCollisionDetected && colLeft > 0 && rowBottom < 24 && rend.mask[colLeft - 1][rowBottom + 1] == rend.TYPE_WALL){
				if(Math.abs(accelX) > Math.abs(accelY)){
					maxY = rowBottom + 1 - offset - FRICTION;
				}
				else{
					minX = colLeft - 1 + offset + 1.001f;
				}
			}	
		
		//clamp the ball center to the computed boundaries
		isCollisionX = false;
		isCollisionY = false;
		// The physics position is clamped, and y is converted back by negation.
		if(newX > maxX){
			//bounce to wall on the right
			posX = maxX;
			isCollisionX = true;
		} 
		else if(newX < minX){
			//bounce to wall on the left
			posX = minX;
			isCollisionX = true;
		}
		if(newY > maxY){
			//bounce to the bottom
			posY = -maxY;
			isCollisionY = true;
		}
		else if(newY < minY){
			//bounce from the top
			posY = - minY;
			isCollisionY = true;
		}
		
//finish detection
		if(colLeft == rend.finishCol && colRight == rend.finishCol && rowTop == rend.finishRow && rowBottom == rend.finishRow){
			rend.isStageFinished = true;
		}

//trigger collision check
		TriggerObject obj = rend.objects[colLeft][rowTop];
		if(obj != null && obj.active && colLeft == colRight && rowTop == rowBottom){

			obj.doAction();//turn off the object and take appropriate action
			final MainActivity activity = (MainActivity) rend.context;
			if(activity.isSoundOn){
				// Sound calls are posted to the UI thread instead of running on the calling
				// thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.playTriggerSound();
					}
				});
			}
			
			//teleporter
			if(obj.type == TriggerObject.TYPE_TELEPORT){
				//check if the teleporter is "exit"
				if(colLeft != TriggerObject.tele1Col){//then teleport to the entrance
					teleport(TriggerObject.tele1Col, TriggerObject.tele1Row);
					rend.objects[TriggerObject.tele1Col][TriggerObject.tele1Row].active = false;//turn off the entrance
				}
				else{//otherwise, teleport to the output
					teleport(TriggerObject.tele2Col, TriggerObject.tele2Row);
					rend.objects[TriggerObject.tele2Col][TriggerObject.tele2Row].active = false;//turn off exit
				}
			}
		}
		
		if(isCollisionX){
			// A hit is handled once per contact. The flag is restored once the ball is free of the
			// wall and accelerating.
			if(isRollingX){
				final float velocity = Math.abs((posX - lastPosX) / lastDeltaT);
				if(velocity > topVelocity)
					topVelocity = velocity;
				
				if(velocity > THRESHOLD_VELOCITY){
					rend.isBouncingX = true;
					// A fast hit reverses the acceleration and multiplies it by 1.5.
					// computePhysics then decays it.
					accelX *= -1.5f;
					rend.changeBallMood();
				}
				
				final MainActivity activity = (MainActivity) rend.context;
				if(activity.isSoundOn){
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// topVelocity was raised first, so this ratio is never above 1.
							activity.playHitSound(velocity / topVelocity);
						}
					});
				}
				
				isRollingX = false;
			}
		}
		else if(accelX != 0 && !isRollingX){
			isRollingX = true;
		}
		
		if(isCollisionY){
			if(isRollingY){
				final float velocity = Math.abs((posY - lastPosY) / lastDeltaT);
				if(velocity > topVelocity)
					topVelocity = velocity;
				
				if(velocity > THRESHOLD_VELOCITY){
					rend.isBouncingY = true;
					accelY *= -1.5f;
					rend.changeBallMood();
				}
				
				final MainActivity activity = (MainActivity) rend.context;
				if(activity.isSoundOn){
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.playHitSound(velocity / topVelocity);
						}
					});
				}
				
				isRollingY = false;
			}
		}
		else if(accelY != 0 && !isRollingY){
			isRollingY = true;
		}
	}
	
	void teleport(float dx, float dy){
		teleStartX = posX;
		teleStartY = posY;
		// The target is the centre of the destination cell, converted to physics y. Each step
		// moves 0.002 of the distance.
		teleEndX = dx + .5f;
		teleEndY = - dy - .5f;
		teleDX = (teleEndX - teleStartX) * 0.002f;
		teleDY = (teleEndY - teleStartY) * 0.002f;
		rend.isTeleporting = true;
	}

	/**
	 * @param curTime The time at the start of the frame, in seconds
	 * @return The number of seconds of game time left, normalized between 0 and 99
	 */
	public int getTimeLeft(int curTime){
		elapsedTime = curTime - startTime;
		
		if(isPaused){
			// While paused, the seconds since the pause are added back so the clock appears
			// frozen. The result is clamped to 0..99.
			timeCompensation = curTime - (int)(pauseMillis / 1000);
		}
		else
			timeCompensation = 0;
				
		int timeLeft = MAX_PLAY_TIME - elapsedTime + timeBonus + timeCompensation;
		
		if(timeLeft < 0) timeLeft = 0;
		if(timeLeft > 99) timeLeft = 99;//normalize the clock value between 0 and 99 seconds
		
		return timeLeft;
	}

	/**
	 * The bonus is given when firstPass is set. If it is not set, it is set again so the next
	 * stage can earn the bonus.
	 */
	void addScore(final int curPoints){
		points = curPoints;
		if(firstPass)
			points += FIRST_PASS_BONUS;
		else
			firstPass = true;
		
		score += points;
	}
	
	/**
	 * Marks the game as paused and records the moment of pausing so that the stage time can be compensated.
	 */
	public void pauseGame(){
		// This uses the same lock as unpauseGame and resetStage.
		synchronized(rend){
			isPaused = true;
			pauseMillis = System.currentTimeMillis();
		}
	}
	
	/**
	 * Resumes the game and shifts the stage clock and the running effect timers by the time spent paused.
	 */
	public void unpauseGame(){
		
		synchronized(rend){
			isPaused = false;
			
			//change the startTime and lastT variables so that time is synchronized to the start of the first frame after unpausing.			
			lastT = 0;
			final long millisPaused = System.currentTimeMillis() - pauseMillis; 
			
			// Only whole seconds are shifted. For example, a 2500 ms pause moves the start by 2 s.
			startTime += (int)(millisPaused / 1000);
			
			if(rend.isThereBlackOut)
				blackDelayMillis += millisPaused;
			if(rend.isThereStretch)
				stretchDelayMillis += millisPaused;
		}
	}
	
	/**
	 * Resets the start time to the current second.
	 */
	void resetStartTime(){
		startTime = (int) (System.currentTimeMillis() / 1000);
	}
	
	void decrementLives(){
		lives--;
		// Lives never go below zero.
		if(lives < 0) lives = 0;
	}
	
	void tradeOption(){
		score -= OPTION_PRICE;
	}
	
	void tradeLife(){
		score -= LIFE_PRICE;
		lives++;
	}
	
	
	public void provisionDollarBills(){
		score += PURCHASE_AMOUNT;
	}

	boolean optListContains(int type){
		return findOptionByType(type) != null;
	}
	
	TriggerObject findOptionByType(int type){
		TriggerObject foundObj = null;
		
		// Returns the last match, or null when no option of that type is active.
		for(TriggerObject obj : activeOptions){
			if(obj.type == type)
				foundObj = obj;
		}
	
		return foundObj;
	}

	/**
	 * Cleanup and prepare the Game fields so they look fresh for a new stage. 
	 */
	void resetStage(){
		// This runs under the renderer lock so the renderer never sees a half-reset stage.
		synchronized(rend){
		posX = 0.5f;
		posY = -0.5f;
		accelY = 0f;
		accelX = 0f;
		
		lastPosX = 0.5f;
		lastPosY = -0.5f;
		lastT = 0;
		lastDeltaT = 0;
		timeBonus = 0;
		points = 0;
		
		//difficulty adaptation
		lastTrigger = null;
		activeOptions = new ArrayList<TriggerObject>();
		
		TriggerObject.tele2Row = -1;
		TriggerObject.tele1Row = -1;
		TriggerObject.tele2Col = -1;
		TriggerObject.tele1Col = -1;
		
		//initialize boolean flags for OpenGL rendering
		rend.angleZ = 0f;
		rend.turnAdaptor = 1f;
		rend.isStageRotating = false;
		rend.isThereBlackOut = false;
		rend.isTeleporting = false;
		rend.isStopWatchShowing = false;
		rend.isThereOption = false;
		rend.isThereStretch = false;
		
		rend.factorZ = 1f;
		rend.factorY = rend.factorX = 1f;
		rend.distZ = rend.DIST_Z;
		
		rend.zoomOffsetY = rend.zoomOffsetX = 0f;
		}
	}

	/**
	 * Sends the current stage as a screen view to the GA service.
	 */
	void sendTracker() {
		// Get tracker.
		final MainActivity activity = (MainActivity) rend.context;
		
		// This assumes the renderer context is MainActivity and the application is BillMazeApp.
		Tracker t = ((BillMazeApp) activity.getApplication()).getTracker();

		// Set screen name.
		t.setScreenName("Stage " + stage);

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

}
