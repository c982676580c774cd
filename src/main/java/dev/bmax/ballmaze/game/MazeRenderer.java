/*
 * Draws the ball maze with OpenGL ES 1.x and drives the frame-timed animations around the game
 * logic. The constructor builds the meshes and a Game, and loads a stage from a bitmap into mask
 * and objects. onSurfaceCreated sets up projection, lighting and textures. After that, each
 * onDrawFrame call on the GL thread advances the stretch, teleport and spin timers, lets Game move
 * the ball, scrolls the camera through updateFramePos, and draws the visible cells, the ball and
 * the overlay. State is shared with Game and MainActivity through public fields and volatile
 * flags, and all updates, overlay drawing and callbacks are skipped while isInDialog is true.
 */
package dev.bmax.ballmaze.game;

import android.content.Context;
import android.opengl.GLSurfaceView;

import dev.bmax.ballmaze.act.MainActivity;
import dev.bmax.ballmaze.model.GLArrow;
import dev.bmax.ballmaze.model.GLBall;
import dev.bmax.ballmaze.model.GLCircle;
import dev.bmax.ballmaze.model.GLDigit;
import dev.bmax.ballmaze.model.GLFloor;
import dev.bmax.ballmaze.model.GLStopWatch;
import dev.bmax.ballmaze.model.GLTexRect;
import dev.bmax.ballmaze.model.GLToken;
import dev.bmax.ballmaze.model.GLWall;
import dev.bmax.ballmaze.view.GameView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MazeRenderer implements GLSurfaceView.Renderer{

	/**
	 * Cell codes stored in mask. Every bitmap colour other than the wall and finish colours
	 * becomes TYPE_FLOOR, so cells holding trigger objects are floor too.
	 */
	final int TYPE_WALL=1000;
	final int TYPE_FLOOR=2000;
	final int TYPE_FINISH=3000;

	/**
	 * The maze is NUM_FRAGS by NUM_FRAGS cells, and the drawn window is two cells wider and taller
	 * than the visible one. For example, an aspect ratio of 1.5 gives VISIBLE_FRAGS_Y 8,
	 * DRAWABLE_FRAGS_Y 10 and MAX_START_ROW 15.
	 */
	final int NUM_FRAGS=25;
	final int VISIBLE_FRAGS_X=12;
	final int VISIBLE_FRAGS_Y=(int)Math.floor(VISIBLE_FRAGS_X/MainActivity.aspectRatio);
	final int DRAWABLE_FRAGS_X=14;
	final int DRAWABLE_FRAGS_Y=VISIBLE_FRAGS_Y + 2;
	/**
	 * Upper clamps for frameStartCol and frameStartRow. They keep frameStartCol+col inside the
	 * arrays in the draw loop, since 11+13 is 24.
	 */
	final int MAX_START_COL=NUM_FRAGS - DRAWABLE_FRAGS_X;
	final int MAX_START_ROW=NUM_FRAGS - DRAWABLE_FRAGS_Y;
	final float ZOOM_FRAME_X=6.0f;
	final float ZOOM_FRAME_Y=VISIBLE_FRAGS_Y*0.5f;
	/**
	 * These shift the maze by half the visible width and height, so the visible window is centred
	 * on the camera axis when framePos is zero.
	 */
	final float FRAME_OFFSET_X=-(VISIBLE_FRAGS_X*0.5f);
	final float FRAME_OFFSET_Y=VISIBLE_FRAGS_Y*0.5f;
	final float MAZE_OFFSET=0.5f;
	
	/**
	 * Camera distance. During a stretch, distZ moves between -23 and -11.5 in step with the scale
	 * factors.
	 */
	final float DIST_Z=-23.0f;
	final float BUTTON_POS_X=4.5f;
	final float BUTTON_POS_Y=2.0f;
	final float BUTTON_POS_Z=-20.0f;

	public int disapCounter;
	public int frameCount;
	public int fps;
	public long stopWatchStartTime;
	public volatile boolean isStopWatchShowing;
	public volatile boolean isThereStretch;
	public volatile boolean isThereBlackOut;
	public volatile boolean isTeleporting;
	public volatile boolean isBouncingX;
	public volatile boolean isBouncingY;
	public volatile boolean isThereOption;
	public volatile boolean isStageRotating;
	public volatile boolean isStageFinished;
	public volatile boolean isInDialog;

	
	float framePosX,framePosY;
	float zoomOffsetX,zoomOffsetY;
	float angleZ=0.0f;

	/**
	 * dFactor and dDist are per-millisecond rates. After 1000 ms the scale has fallen from 1 to
	 * 0.5 and distZ has risen by 11.5, which is half of DIST_Z.
	 */
	float factorX=1.0f,factorY=1.0f,factorZ=1.0f,dFactor=0.5f/1000;
	float distZ=DIST_Z;
	float dDist=0.011500001f;
	/**
	 * Sensor input is multiplied by turnAdaptor, and its sign also picks the resting angle of the
	 * spin animation and the stopwatch orientation.
	 */
	float turnAdaptor=1.0f;
	float spinAngle=0.0f;
	float increment=2.0f;
	float sensorX=0.0f,sensorY=0.0f;
	float relatPosX,relatPosY;
	/**
	 * Top-left cell of the drawn window. It is derived from framePos and clamped to the range 0 to
	 * MAX_START_COL or MAX_START_ROW.
	 */
	int frameStartCol,frameStartRow;
	int finishCol,finishRow;
	public long startTimeMillis;

	Context context;

	GLWall wall;
	GLFloor floor;
	GLFloor finish;
	GLBall ball;
	GLToken token;
	GLCircle circle;
	GLDigit digit;
	GLArrow arrow;
	GLStopWatch timer;
	GLTexRect button;

	public int[][] mask=new int[NUM_FRAGS][NUM_FRAGS];
	MapGlance map;
	TriggerObject[][] objects=new TriggerObject[NUM_FRAGS][NUM_FRAGS];

	public Game game;

	/**
	 * Seeds Game with the start values and loads the stage before any frame is drawn. isInDialog
	 * starts true, so onDrawFrame only draws the maze and ball until it is cleared.
	 */
	public MazeRenderer(Context context,int startStage,int startScore,int startLives){
		super();
		this.context=context;
		wall=new GLWall();
		floor=new GLFloor();
		finish=new GLFloor();
		ball=new GLBall(20,20,Game.BALL_RADIUS);
		token=new GLToken();
		circle=new GLCircle(3.0f);
		digit=new GLDigit(context);
		arrow=new GLArrow();
		timer=new GLStopWatch(0.5f);
		button=new GLTexRect();
		map=new MapGlance(this);
		game=new Game(this);
		game.stage=startStage;
		game.score=startScore;
		game.lives=startLives;
		// loadStage reads game.difficulty, so game has to exist before this call.
		loadStage(startStage);
		game.sendTracker();
		isInDialog=true;
	}

	/**
	 * Each frame first advances time-based state, but only outside dialogs. It then clears the
	 * buffers, optionally builds the blackout stencil, and draws the cells, tokens and ball under
	 * the camera transform. Last, it draws the overlay with depth test and lighting turned off.
	 */
	@Override
	public void onDrawFrame(GL10 gl){
		int curTime,timeLeft=Game.MAX_PLAY_TIME;
		int tens,units;
		float dispAngle,distX,distY,xRatio,yRatio;
		long timePass;
		long now=System.currentTimeMillis();
		//stretch zoom
		if(!isInDialog){
			if(isThereStretch){
				// The stretch has four phases, timed from stretchStartMillis. The ball shrinks
				// over ANIMATION_LENGTH, then holds at half size for stretchDelayMillis plus
				// TRIGGER_ACTION_LENGTH, then grows back over another ANIMATION_LENGTH, and
				// finally everything is reset.
				timePass=now-game.stretchStartMillis;
				if(timePass<=TriggerObject.ANIMATION_LENGTH){
					factorX=factorY=factorZ=1.0f-dFactor*timePass;
					distZ=DIST_Z+dDist*timePass;
					// Restarting startTimeMillis here makes the stopwatch's 312 ms ticks count
					// from the end of the shrink.
					startTimeMillis=now;
				}
				else if(timePass<=game.stretchDelayMillis+TriggerObject.ANIMATION_LENGTH+TriggerObject.TRIGGER_ACTION_LENGTH){
					if(game.isPaused&&!((MainActivity)context).interf.isPopupShowing) game.unpauseGame();
					isStopWatchShowing=true;
					factorX=factorY=factorZ=0.5f;
					distZ=DIST_Z*0.5f;
				}
				//zoom back out and center the ball in its cell
				else if(timePass<game.stretchDelayMillis+TriggerObject.ANIMATION_LENGTH+TriggerObject.TRIGGER_ACTION_LENGTH+TriggerObject.ANIMATION_LENGTH){
					if(!game.isPaused&&!((MainActivity)context).interf.isPopupShowing) game.pauseGame();
					// Turns timePass into the time elapsed inside the grow-back phase.
					timePass-=game.stretchDelayMillis+TriggerObject.TRIGGER_ACTION_LENGTH+TriggerObject.ANIMATION_LENGTH;
					long left=TriggerObject.ANIMATION_LENGTH-timePass;//time remaining for the centering
					factorX=factorY=factorZ=0.5f+dFactor*timePass;
					distZ=DIST_Z*0.5f-dDist*timePass;
					//interpolate ball pos
					xRatio=game.posX-(int)game.posX;
					yRatio=-game.posY-(int)(-game.posY);
					if(xRatio<0.25f){
						distX=0.25f-xRatio;
						game.posX+=(distX/left)*timePass;
					}
					else if(xRatio>0.75f){
						distX=xRatio-0.75f;
						game.posX-=(distX/left)*timePass;
					}
					if(yRatio<0.25f){
						distY=0.25f-yRatio;
						game.posY-=(distY/left)*timePass;
					}
					else if(yRatio>0.75f){
						distY=yRatio-0.75f;
						game.posY+=(distY/left)*timePass;
					}
				}					
				else{
					if(game.isPaused&&!((MainActivity)context).interf.isPopupShowing) game.unpauseGame();
					// Clears the stretch and removes its option entry. isThereOption is dropped
					// only when no other option is still active.
					isThereStretch=false;
					isStopWatchShowing=false;
					game.stretchDelayMillis=0;
					game.activeOptions.remove(game.findOptionByType(TriggerObject.TYPE_STRETCH));
					if(game.activeOptions.isEmpty()) isThereOption=false;
					factorX=factorY=factorZ=1.0f;
					distZ=DIST_Z;
					zoomOffsetX=zoomOffsetY=0.0f;
				}
			}
			if(isTeleporting){
				// Teleport runs in three 500 ms legs: posZ changes by teleDZ per ms, then x and y
				// slide from the start cell to the end cell, then posZ moves back. After 1500 ms
				// the ball is snapped to the end cell, lastPos is synced and acceleration is
				// zeroed.
				timePass=now-game.teleStartMillis;
				if(timePass<=500){
					game.posZ=game.teleStartZ+game.teleDZ*timePass;
				}
				else{
					if(timePass<=1000){
						game.posX=game.teleStartX+game.teleDX*(timePass-500);
						game.posY=game.teleStartY+game.teleDY*(timePass-500);
					}
					else{
						if(timePass<=1500){
							game.posZ=game.teleEndZ-game.teleDZ*(timePass-1000);
						}
						else{
							game.posX=game.teleEndX;
							game.posY=game.teleEndY;
							game.lastPosX=game.posX;
							game.lastPosY=game.posY;
							game.accelX=0.0f;
							game.accelY=0.0f;
							isTeleporting=false;
						}
					}
				}
			}
			else game.update(sensorX*turnAdaptor,sensorY*turnAdaptor,now);
			// The camera is updated after the ball moves, so it tracks this frame's position.
			updateFramePos(game.posX,game.posY);
			curTime=(int)(now/1000);
			timeLeft=game.getTimeLeft(curTime);
		}
		//set bg color
		gl.glClearColor(0.0f,0.0f,0.0f,1.0f);
		gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
		//clear screen and depth buffer, restore model view matrix
		if(isThereBlackOut){
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
			//draw mask
			renderToStencil(gl);
			gl.glEnable(GL10.GL_STENCIL_TEST);
		}
		else gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		//spin animation after a turning point
		if(isStageRotating){
			// At 0.18 degrees per ms the spin covers 180 degrees in 1000 ms, starting from 0 or
			// from 180 depending on the sign of turnAdaptor. Afterwards angleZ rests at 180 or 0,
			// and the rotation only ends while the stage is not finished.
			timePass=now-game.turnStartMillis;
			if(timePass<=TriggerObject.ANIMATION_LENGTH){
				if(turnAdaptor<0.0f) angleZ=timePass*0.180f;
				else angleZ=180.0f+timePass*0.180f;
			}
			else{		
				if(turnAdaptor<0.0f) angleZ=180.0f;
				else angleZ=0.0f;
				if(!isStageFinished){ 
					game.unpauseGame();
					isStageRotating=false;
				}
			}
		}
		gl.glRotatef(angleZ,0.0f,0.0f,1.0f);
		//move whole maze for camera effect
		gl.glTranslatef(FRAME_OFFSET_X-framePosX-zoomOffsetX,FRAME_OFFSET_Y+framePosY+zoomOffsetY,distZ);
		// Only the drawable window starting at frameStartCol and frameStartRow is drawn. The
		// clamps at the end of updateFramePos keep every index inside the 25 by 25 arrays.
		for(int col=0;col<DRAWABLE_FRAGS_X;col++){
			for(int row=0;row<DRAWABLE_FRAGS_Y;row++){
				gl.glPushMatrix();
				//lift off half unit because all map objects are centered at their respective half unit
				gl.glTranslatef(frameStartCol+col+MAZE_OFFSET,
									-frameStartRow-row-MAZE_OFFSET,
									0.0f);
				//draw everything present in the map
				if(mask[frameStartCol+col][frameStartRow+row]==TYPE_WALL) wall.draw(gl);
				else if(mask[frameStartCol+col][frameStartRow+row]==TYPE_FINISH) finish.draw(gl);
				else floor.draw(gl);
				//draw floating objects
				if(objects[frameStartCol+col][frameStartRow+row]!=null){
					if(objects[frameStartCol+col][frameStartRow+row].active){
						
						// Tokens float 0.35 above their cell and spin about y by spinAngle, which
						// grows by increment on each frame.
						gl.glTranslatef(0,0,0.35f);
						//spin floating objects
						gl.glRotatef(spinAngle,0.0f,1.0f,0.0f);
						// While the stage is rotated, tokens and the ball also tilt by angleZ
						// about x.
						if(angleZ>0.0f) gl.glRotatef(angleZ,1.0f,0.0f,0.0f);
						gl.glDisable(GL10.GL_LIGHTING);
						switch((objects[frameStartCol+col][frameStartRow+row]).type){
							case TriggerObject.TYPE_EXTRA_TIME:
								token.draw(gl,GLToken.TEX_CHECKPOINT);
								break;
							case TriggerObject.TYPE_TRAP:
								token.draw(gl,GLToken.TEX_TRAP);
								break;
							case TriggerObject.TYPE_TELEPORT:
								token.draw(gl,GLToken.TEX_TELEPORT);
								break;
							case TriggerObject.TYPE_TURN:
								token.draw(gl,GLToken.TEX_TURN);
								break;
							case TriggerObject.TYPE_BLACKOUT:
								token.draw(gl,GLToken.TEX_BLACKOUT);
								break;
							case TriggerObject.TYPE_STRETCH:
								token.draw(gl,GLToken.TEX_EXPANSION);
								break;
						}
						gl.glEnable(GL10.GL_LIGHTING);
					}	
				}
				gl.glPopMatrix();
			}
		}
		spinAngle+=increment;
		//move to ball position
		gl.glPushMatrix();
		// The ball is scaled by the stretch factors after the translate, so it shrinks around its
		// own centre.
		gl.glTranslatef(game.posX,game.posY,game.posZ);
		gl.glRotatef(90.0f,0.0f,1.0f,0.0f);
		gl.glScalef(factorX,factorY,factorZ);
		if(angleZ>0.0f) gl.glRotatef(angleZ,1.0f,0.0f,0.0f);
		ball.draw(gl);
		gl.glPopMatrix();
		// Ends the blackout mask so the overlay is never clipped by it.
		gl.glDisable(GL10.GL_STENCIL_TEST);
		//ui
		if(!isInDialog){
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL10.GL_BLEND);
			
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glRotatef(180,0.0f,0.0f,1.0f);
			//draw the time left remaining
			tens=timeLeft/10;
			units=timeLeft%10;
			gl.glTranslatef(-0.25f,0.0f,-20.0f);
			digit.draw(gl,units);
			gl.glTranslatef(0.5f,0.0f,0.0f);
			digit.draw(gl,tens);
			gl.glPopMatrix();
			if(isThereOption){
				//draw option button
				gl.glPushMatrix();
				gl.glLoadIdentity();
				gl.glTranslatef(BUTTON_POS_X,BUTTON_POS_Y,BUTTON_POS_Z);
				button.draw(gl);
				gl.glPopMatrix();
			}
			if(isStopWatchShowing){
				// The stopwatch advances one step every 312 ms, but only while the game is
				// unpaused.
				if(now-startTimeMillis>312&&!game.isPaused){
					timer.increment();
					startTimeMillis=now;
				}
				gl.glPushMatrix();
				gl.glLoadIdentity();
				gl.glRotatef(angleZ,0.0f,0.0f,1.0f);
				gl.glTranslatef(-4.0f,BUTTON_POS_Y,BUTTON_POS_Z);
				// Opposite signs of turnAdaptor give opposite stopwatch orientations, 270 or 90
				// degrees.
				dispAngle=turnAdaptor<0 ? 270.0f : 90.0f;
				gl.glRotatef(dispAngle,0.0f,0.0f,1.0f);
				timer.putIndices();
				timer.draw(gl);
				gl.glPopMatrix();
			}
			//draw arrow pointing towards the finish
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glPushMatrix();
			gl.glLoadIdentity();

			// Cell offsets from the far corner of the visible window to the finish cell. atan2 of
			// these, converted to degrees, is the arrow's rotation.
			distX=finishCol-(frameStartCol+VISIBLE_FRAGS_X);
			distY=finishRow-(frameStartRow+VISIBLE_FRAGS_Y);
			// atan2 keeps the quadrant: a finish above the corner turns the arrow past 90 degrees.
			dispAngle=(float)(Math.atan2(distX,distY)/Math.PI)*180.0f;
			gl.glRotatef(angleZ,0.0f,0.0f,1.0f);
			gl.glTranslatef(BUTTON_POS_X,-BUTTON_POS_Y,BUTTON_POS_Z);
			gl.glRotatef(dispAngle,0.0f,0.0f,1.0f);
			arrow.draw(gl);
			gl.glPopMatrix();
			//restore state
			gl.glDisable(GL10.GL_BLEND);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_LIGHTING);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			// These callbacks are called on every frame where the condition holds and isInDialog
			// is false.
			if(timeLeft<=0) ((MainActivity)context).interf.doTimeUp();
			//check if stage complete
			if(isStageFinished) ((MainActivity)context).interf.doStageComplete(timeLeft);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl,int w,int h){}
	@Override
	public void onSurfaceCreated(GL10 gl,EGLConfig config){
		GameView gameView=((MainActivity)context).gameView;
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_FASTEST);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		initLighting(gl);
		gl.glViewport(0,0,gameView.getWidth(),gameView.getHeight());
		//set perspective view
		float ratio=(float)gameView.getWidth()/gameView.getHeight();
		float zNear=0.1f;
		float zFar=1000.0f;
		float FOV=0.5235602f;
		gl.glEnable(GL10.GL_NORMALIZE);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		float size=zNear*(float)Math.tan(FOV/2.0f);
		gl.glFrustumf(-size,size,-size/ratio,size/ratio,zNear,zFar);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		//generate texture id and set proper attributes
		floor.createTexture(gl,GameAssets.bmpWood);
		wall.createTexture(gl,GameAssets.bmpWood);
		finish.createTexture(gl,GameAssets.bmpFinish);
		token.createTexture(gl,GameAssets.bmpToken);
		ball.createTexture(gl,GameAssets.bmpBill);
		button.createTexture(gl,GameAssets.bmpTrade);
		timer.createTexture(gl,GameAssets.bmpClock);
		digit.createTexture(gl);
		//now enable texturing for game rendering
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	//stencil
	void renderToStencil(GL10 gl){
		long now,timePass;
		
		gl.glEnable(GL10.GL_STENCIL_TEST);
		//write a 1 to the stencil buffer
		gl.glStencilFunc(GL10.GL_ALWAYS,1,0xFFFFFFFF);
		gl.glStencilOp(GL10.GL_REPLACE,GL10.GL_REPLACE,GL10.GL_REPLACE);
		//disable writing to depth buffer
		gl.glDepthMask(false);
		gl.glPushMatrix();
		gl.glTranslatef(game.posX,game.posY,0.0f);
		now=System.currentTimeMillis();
		timePass=now-game.blackStartMillis;
		if(!isInDialog){
			if(timePass<=TriggerObject.ANIMATION_LENGTH){
				//shrink the visible circle
				float scaleFactor=2.0f-timePass*(1.0f/500);
				gl.glScalef(1.0f+scaleFactor,1.0f+scaleFactor,1.0f);
				startTimeMillis=now;
			}
			else{
				if(timePass-game.blackDelayMillis<=16000){
					if(game.isPaused&&!((MainActivity)context).interf.isPopupShowing) game.unpauseGame();
					isStopWatchShowing=true;
				}
				else{
					if(!((MainActivity)context).interf.isPopupShowing&&!game.isPaused){
						isThereBlackOut=false;
						isStopWatchShowing=false;
						game.blackDelayMillis=0;
						game.activeOptions.remove(game.findOptionByType(TriggerObject.TYPE_BLACKOUT));
						if(game.activeOptions.isEmpty()) isThereOption=false;
					}
				}
			}
		}
		circle.draw(gl);
		gl.glPopMatrix();
		//re-enable depth buffer writes
		gl.glDepthMask(true);
		//set stencil test to only draw inside the circle
		gl.glStencilFunc(GL10.GL_EQUAL,1,0xFFFFFFFF);
		gl.glStencilOp(GL10.GL_KEEP,GL10.GL_KEEP,GL10.GL_KEEP);
	}
	//other functions
	void initLighting(GL10 gl){
		//init shading base color
		float[] lightAmbient={1.0f,1.0f,1.0f,1.0f};
		float[] lightDiffuse={1.0f,1.0f,1.0f,1.0f};
		//set the location of light
		float[] lightPos={1.0f,1.0f,1.0f,0.0f};
		gl.glLightfv(GL10.GL_LIGHT0,GL10.GL_POSITION,makeFloatBuffer(lightPos));
		gl.glLightfv(GL10.GL_LIGHT0,GL10.GL_AMBIENT,makeFloatBuffer(lightAmbient));  	
		gl.glLightfv(GL10.GL_LIGHT0,GL10.GL_DIFFUSE,makeFloatBuffer(lightDiffuse));      
		gl.glEnable(GL10.GL_LIGHTING);                       
		gl.glEnable(GL10.GL_LIGHT0);  
	}
	/**
	 * GL needs a direct buffer in native byte order, at 4 bytes per float. The position is reset
	 * to 0 so GL reads from the first value.
	 */
	static FloatBuffer makeFloatBuffer(float[] arr){
		ByteBuffer bb=ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb=bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}	

	/**
	 * Sensor input on an axis is frozen while the ball bounces on that axis, so the previous value
	 * is kept.
	 */
	public void onSensorChanged(float x,float y){
		if(!isBouncingX) sensorX=x;
		if(!isBouncingY) sensorY=y;
	}

	/**
	 * Scrolls the camera only when the ball leaves a dead zone relative to framePos. Without a
	 * stretch, the camera stays put while the ball is 3 to 9 cells right of framePosX, and a
	 * quarter to three quarters of the visible height below framePosY. For example, framePosX 0
	 * and ball x 10 gives 10 > 9, so framePosX becomes 1 and frameStartCol becomes round(1)-1 = 0;
	 * the start cell lags the frame by one cell.
	 */
	void updateFramePos(float ballPosX,float ballPosY){
		float loLimitX,loLimitY,hiLimitX,hiLimitY;
		//scroll limits depend on the zoom state
		if(isThereStretch){
			loLimitX=VISIBLE_FRAGS_X*relatPosX*0.7f;
			loLimitY=VISIBLE_FRAGS_Y*relatPosY*0.7f;
			hiLimitX=VISIBLE_FRAGS_X*relatPosX*1.3f;
			hiLimitY=VISIBLE_FRAGS_Y*relatPosY*1.3f;
		}
		else{
			loLimitX=3.0f;
			loLimitY=VISIBLE_FRAGS_Y*0.25f;
			hiLimitX=loLimitX*3;
			hiLimitY=loLimitY*3;
		}
		//adjust frame position depending on position of ball
		if(ballPosX-framePosX<loLimitX){
			if(ballPosX>loLimitX){
				framePosX=ballPosX-loLimitX;
				frameStartCol=Math.round(framePosX)-1;
			}
			else{
				// Near the left edge the frame is pinned at 0, except during a stretch, when it
				// may go negative down to -loLimitX.
				if(isThereStretch){
					framePosX=ballPosX-loLimitX;
					if(framePosX<-loLimitX) framePosX=-loLimitX;
					frameStartCol=Math.round(framePosX)-1;
				}
				else{
					framePosX=0.0f;
					frameStartCol=0;
				}
			}
		}
		else if(ballPosX-framePosX>hiLimitX){
			if(ballPosX<NUM_FRAGS-loLimitX){
				framePosX=ballPosX-hiLimitX;
				frameStartCol=Math.round(framePosX)-1;
			}
			else{
				if(isThereStretch){
					framePosX=ballPosX-hiLimitX;	
					frameStartCol=Math.round(framePosX)-1;			
				}
				else{
					// Near the right edge, without a stretch, the frame is pinned so the last
					// visible column is the maze's last column.
					framePosX=NUM_FRAGS-VISIBLE_FRAGS_X;
					frameStartCol=Math.round(framePosX)-1;
				}
			}
		}
		if(-ballPosY-framePosY<loLimitY){
			if(-ballPosY>loLimitY){
				framePosY=-ballPosY-loLimitY;
				frameStartRow=Math.round(framePosY)-1;
			}
			else{
				if(isThereStretch){
					framePosY=-ballPosY-loLimitY;
					if(framePosY<-loLimitY) framePosY=-loLimitY;
					frameStartRow=Math.round(framePosY)-1;
				}
				else{
					framePosY=0.0f;
					frameStartRow=0;
				}
			}
		}
		else if(-ballPosY-framePosY>hiLimitY){
			if(-ballPosY<NUM_FRAGS-loLimitY){
				framePosY=-ballPosY-hiLimitY;
				frameStartRow=Math.round(framePosY)-1;
			}
			else{
				if(isThereStretch){
					framePosY=-ballPosY-hiLimitY;
					if(framePosY>NUM_FRAGS-VISIBLE_FRAGS_Y+loLimitY+1) framePosY=NUM_FRAGS-VISIBLE_FRAGS_Y+loLimitY+1;
					frameStartRow=Math.round(framePosY)-1;
				}
				else{
					framePosY=NUM_FRAGS-VISIBLE_FRAGS_Y;
					frameStartRow=Math.round(framePosY)-1;
				}
			}
		}
		// Final clamps, needed because the stretch branches and the edge cases can push the start
		// cell outside the arrays.
		if(frameStartCol<0) frameStartCol=0;
		if(frameStartCol>MAX_START_COL) frameStartCol=MAX_START_COL;
		if(frameStartRow<0) frameStartRow=0;
		if(frameStartRow>MAX_START_ROW) frameStartRow=MAX_START_ROW;
	}

	void changeBallMood(){
		ball.changeMood();
	}

	/**
	 * Stages are stacked vertically in one bitmap, NUM_FRAGS rows each, so stage 3 reads rows 50
	 * to 74. Each pixel sets the cell type and, for some colours, also creates a trigger object;
	 * if several finish pixels exist, the last one scanned sets finishCol and finishRow.
	 */
	void loadStage(int stage){
		int yOffset=(stage-1)*NUM_FRAGS;
		int pixel;
		for(int x=0;x<NUM_FRAGS;++x){
			for(int y=0;y<NUM_FRAGS;++y){
				pixel=GameAssets.bmpStages.getPixel(x,y+yOffset);
				switch(pixel){
					case 0xff000000://wall
						mask[x][y]=TYPE_WALL;
						break;
					case 0xffff0000://finish
						mask[x][y]=TYPE_FINISH;
						finishCol=x;
						finishRow=y;
						break;
					default:
						mask[x][y]=TYPE_FLOOR;//floor
				}
				//place trigger objects
				switch(pixel){
					case 0xffff00ff:
						objects[x][y]=new TriggerObject(TriggerObject.TYPE_BLACKOUT,context);
						break;
					case 0xff00ffff:
						objects[x][y]=new TriggerObject(TriggerObject.TYPE_TURN,context);
						break;
					case 0xff888888:
						objects[x][y]=new TriggerObject(TriggerObject.TYPE_STRETCH,context);
						break;
					case 0xff00ff00://token
						objects[x][y]=new TriggerObject(TriggerObject.TYPE_EXTRA_TIME,context);
						//filter out some active tokens
						objects[x][y].active=(float)Math.random()<1.2f-game.difficulty;
						break;
					case 0xffffff00://token, active by chance
						objects[x][y]=new TriggerObject(TriggerObject.TYPE_TRAP,context);
						// A trap is active with probability equal to difficulty, so raising
						// difficulty turns on more traps and fewer extra-time tokens.
						objects[x][y].active=(float)Math.random()<game.difficulty;
						break;
					case 0xff0000ff://teleporter
						objects[x][y]=new TriggerObject(TriggerObject.TYPE_TELEPORT,context);
						// The static TriggerObject slots are filled in scan order: a teleporter
						// fills the tele1 slots while they hold -1, and any later teleporter fills
						// the tele2 slots.
						if(TriggerObject.tele1Col==-1) TriggerObject.tele1Col=x;
						else TriggerObject.tele2Col=x;
						if(TriggerObject.tele1Row==-1) TriggerObject.tele1Row=y;
						else TriggerObject.tele2Row=y;
						break;
				}
			}
		}
	}
}
