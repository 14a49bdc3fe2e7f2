/*
 * TextView that paints a red dot in its top-right corner after drawing its text. The dot appears
 * when the redTipsVisibility attribute read from XML equals RED_TIP_VISIBLE; the other two values
 * both leave the dot undrawn.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;

/**
 * 右上角可显示小红点（新消息提示）的TextView，红点显示由属性redTipsVisibility决定
 */
public class RedTipTextView extends TextView {

	/**
	 * redTipsVisibility的取值：invisible=0，visible=1，gone=2
	 */
	public static final int RED_TIP_INVISIBLE = 0;
	public static final int RED_TIP_VISIBLE = 1;
	public static final int RED_TIP_GONE = 2;

	private int tipVisibility = RED_TIP_INVISIBLE;

	/**
	 * Built from code there are no attributes to read, so tipVisibility keeps RED_TIP_INVISIBLE
	 * and no dot is drawn.
	 */
	public RedTipTextView(Context context) {
		super(context);
	}

	public RedTipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RedTipTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RedTipTextView);
		tipVisibility = array.getInt(R.styleable.RedTipTextView_redTipsVisibility, RED_TIP_INVISIBLE);
		// The TypedArray must be recycled after reading, as Android requires for
		// obtainStyledAttributes results.
		array.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tipVisibility == RED_TIP_VISIBLE) {
			// 在右上角画红点
			float radius = getTextSize() / 5;
			Paint paint = new Paint();
			paint.setColor(Color.RED);
			paint.setAntiAlias(true);
			// The centre sits one radius in from the right and top edges, so the circle touches
			// both; with 20 px text the radius is 4 and the centre is (width - 4, 4).
			canvas.drawCircle(getWidth() - radius, radius, radius, paint);
		}
	}
}
