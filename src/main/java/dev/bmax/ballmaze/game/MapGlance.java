/*
 * Builds a 256-pixel overview of one level by recoloring that level's cell block from the shared
 * map sheet, enlarging it, then marking the ball and the finish.
 */
package dev.bmax.ballmaze.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class MapGlance {

	MazeRenderer renderer;
	
	MapGlance( MazeRenderer renderer ) {
		
		this.renderer = renderer;
		
	}
	
	Bitmap makeMap(int level) {

		// Levels are stacked vertically in bmpMaps, so level must be at least 1. Level 1 starts at
		// row 0, and each later level starts NUM_FRAGS rows further down.
		int startIndex = (level-1) * renderer.NUM_FRAGS;
		Bitmap bmp = Bitmap.createBitmap(renderer.NUM_FRAGS, renderer.NUM_FRAGS, 
				Bitmap.Config.ARGB_8888);
		for(int i=0; i<renderer.NUM_FRAGS; i++)
			
			for(int j=0; j<renderer.NUM_FRAGS; j++) {
			
			// The column i is read as is, and the row is shifted down into this level's block.
			int color = GameAssets.bmpMaps.getPixel(i, j+startIndex);
			switch(color) {
				
			case Color.BLACK :
				bmp.setPixel(i, j, 0xffc87137);
				break;
				
			default :
				bmp.setPixel(i, j, 0xff803300);
				break;
				
			}
			
		}
		
		// Scaling is done without filtering, so each cell stays a sharp block.
		Bitmap b = Bitmap.createScaledBitmap(bmp, 256, 256, false);
		bmp.recycle();
		Canvas canvas = new Canvas(b);
		
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		//ball
		paint.setColor(0xff2266aa);
		// posY is negated before scaling, unlike the finish row.
		canvas.drawCircle(renderer.game.posX*10.24f, -renderer.game.posY*10.24f, 4, paint);
		//finish
		paint.setColor(0xffff4444);
		paint.setStrokeWidth(2);
		// The two diagonals across the finish cell form an X.
		canvas.drawLine(renderer.finishCol*10.24f, renderer.finishRow*10.24f, 
				(renderer.finishCol+1)*10.24f, (renderer.finishRow+1)*10.24f, paint);
		canvas.drawLine(renderer.finishCol*10.24f, (renderer.finishRow+1)*10.24f, 
				(renderer.finishCol+1)*10.24f, renderer.finishRow*10.24f, paint);
		return b;
	}
	
}
