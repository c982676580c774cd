/*
 * Decodes every bitmap the game draws from the app's assets into static fields, using the
 * MainActivity passed as context. The screen width picks between the full-size and small texture
 * folders. The stage and map images come from fixed asset names whatever the width. Token images
 * are stored at their GLToken texture index. A failed open stops loading at that asset, leaving it
 * and every later field as it was before.
 */
package dev.bmax.ballmaze.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import dev.bmax.ballmaze.act.MainActivity;
import dev.bmax.ballmaze.model.GLToken;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class takes care of all resource assets such as bitmaps that are used by the game.
 * Switches between folders storing original and "extra small" versions of images 
 * based on screen resolution.
 * 
 */
public class GameAssets {
	static Bitmap bmpStages, bmpMaps, bmpWood, bmpFinish, bmpTrade, bmpClock;
	static Bitmap[] bmpBill = new Bitmap[8];
	static Bitmap[] bmpToken = new Bitmap[GLToken.NUM_TEXTURES];
	static final String PREFIX_NORMAL = "textures/";
	static final String PREFIX_SMALL = "texturesXS/";

	
	/**
	 * Class constructor. This method does all the work.
	 * 
	 * @param context The MainActivity whose assets and display metrics are used
	 */
	public GameAssets(Context context){
		
		// RGB_565 keeps no alpha channel, so images decoded with these options lose any
		// transparency. Dithering smooths the reduced color depth.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
				
		// With inScaled false, the stage image keeps its stored pixel size whatever the screen
		// density.
		BitmapFactory.Options optionsDC = new BitmapFactory.Options();
		optionsDC.inDensity = 120;
		optionsDC.inScaled = false;
		
		String prefixSize;

		// The context must be a MainActivity, or this cast throws a ClassCastException.
		DisplayMetrics metrics = ((MainActivity)context).metrics;
		final int x = metrics.widthPixels;

		// Width is read in the current orientation. For example, 480 pixels selects the normal
		// folder and 320 selects the small one.
		if(x >= 480){
			prefixSize = PREFIX_NORMAL;
		}
		else{
			prefixSize = PREFIX_SMALL;
		}
		
		try {
			
			bmpStages = BitmapFactory.decodeStream(
					context.getAssets().open("sdc"), null, optionsDC);
			// Decoded with default options, so unlike the other stage image it is scaled for
			// screen density.
			bmpMaps = BitmapFactory.decodeStream(
					context.getAssets().open("sdct"));
			
			bmpWood = BitmapFactory.decodeStream(
					context.getAssets().open(prefixSize + "wood.png"), null, options);
			// The same stream variable is reopened for each bill image in turn, filling slots 0
			// through 7.
			InputStream is = context.getAssets().open(prefixSize + "bill1.png");
			bmpBill[0] = BitmapFactory.decodeStream(is, null, options);
			is = context.getAssets().open(prefixSize + "bill2.png");
			bmpBill[1] = BitmapFactory.decodeStream(is, null, options);
			is = context.getAssets().open(prefixSize + "bill3.png");
			bmpBill[2] = BitmapFactory.decodeStream(is, null, options);
			is = context.getAssets().open(prefixSize + "bill4.png");
			bmpBill[3] = BitmapFactory.decodeStream(is, null, options);
			is = context.getAssets().open(prefixSize + "bill5.png");
			bmpBill[4] = BitmapFactory.decodeStream(is, null, options);
			is = context.getAssets().open(prefixSize + "bill6.png");
			bmpBill[5] = BitmapFactory.decodeStream(is, null, options);
			is = context.getAssets().open(prefixSize + "bill7.png");
			bmpBill[6] = BitmapFactory.decodeStream(is, null, options);
			is = context.getAssets().open(prefixSize + "bill8.png");
			bmpBill[7] = BitmapFactory.decodeStream(is, null, options);
			
			//token bitmaps are indexed by trigger type
			is = context.getAssets().open(prefixSize + "door.png");
			// Slots are chosen by GLToken constants, so a token's texture index finds its bitmap.
			bmpToken[GLToken.TEX_TELEPORT] = BitmapFactory.decodeStream(is, null, options);
			is = context.getAssets().open(prefixSize + "expansion.png");
			bmpToken[GLToken.TEX_EXPANSION] = BitmapFactory.decodeStream(is, null, options);
			is = context.getAssets().open(prefixSize + "light_bulb.png");
			bmpToken[GLToken.TEX_BLACKOUT] = BitmapFactory.decodeStream(is, null, options);
			is = context.getAssets().open(prefixSize + "sand_glass.png");
			bmpToken[GLToken.TEX_CHECKPOINT] = BitmapFactory.decodeStream(is, null, options);
			is = context.getAssets().open(prefixSize + "uturn.png");
			bmpToken[GLToken.TEX_TURN] = BitmapFactory.decodeStream(is, null, options);
			is = context.getAssets().open(prefixSize + "web.png");
			bmpToken[GLToken.TEX_TRAP] = BitmapFactory.decodeStream(is, null, options);
			
			bmpFinish = BitmapFactory.decodeStream(
					context.getAssets().open(prefixSize + "finish.png"), null, options);
			// Decoded without the shared options, so these two keep the default color config
			// instead of RGB_565.
			bmpTrade = BitmapFactory.decodeStream(context.getAssets().open(prefixSize + "trade_button.png"));
			bmpClock = BitmapFactory.decodeStream(context.getAssets().open(prefixSize + "clock.png"));
		} catch (IOException e) {
			// The error is only printed. The constructor still returns normally with the unloaded
			// bitmaps left unset.
			e.printStackTrace();
		}		
					
	}

}
