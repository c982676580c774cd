package dev.bmax.ballmaze.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import dev.bmax.ballmaze.R;

/**
 * This class is an implementation of TextView where the text has shiny
 * colors that move around. The colors are defined in the colors.xml file
 * as title_1 and title_2
 *
 */
public class SearchLight extends TextView {
	float posX;
	boolean directionRight = true;
	int color1, color2;
	
	public SearchLight(Context context, AttributeSet attrs) {
		super(context, attrs);

		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/bighaus.ttf");
		this.setTypeface(font);

		final Resources res = this.getResources();
		color1 = res.getColor(R.color.title_1);
		color2 = res.getColor(R.color.title_2);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = this.getWidth(); float h = this.getHeight();

		//update shader's position
		if (directionRight) {
			// The gradient center moves 1 pixel per frame, bouncing between 0 and the width. It
			// holds still for one frame at each turn.
			if (posX < w)
				posX+=1;
			else
				directionRight = false;
		}
		else {
			if (posX > 0)
				posX-=1;
			else
				directionRight = true;
		}
		// Rebuilt every frame because the center moves. The radius is half the view width.
		Shader textShader=new RadialGradient(posX, h*0.5f, w*0.5f,
				color1, color2, Shader.TileMode.CLAMP);
		this.getPaint().setShader(textShader);
		// Requests the next draw, so the animation runs continuously while the view is shown.
		this.invalidate();
	}
}
