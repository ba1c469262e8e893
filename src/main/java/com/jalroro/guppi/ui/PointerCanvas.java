/*
 * Draws a ring image centered on a given point, on a transparent surface kept above the rest of
 * the window. Callers pass coordinates to setDraw, which paints one frame straight into the
 * surface holder.
 */
package com.jalroro.guppi.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.jalroro.b2.samsung.R;

public class PointerCanvas extends GLSurfaceView implements SurfaceHolder.Callback {
	private Bitmap bitmap = null;
	private SurfaceHolder holder = null;
	private Canvas innerCanvas = null;
	
	private float x, y;
	private int cw = 0;
	private int ch = 0;
	
	
	public PointerCanvas(Context context){
		super(context);
		
		this.setZOrderOnTop(true);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);

		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.touch_ring);

		// Half the bitmap's size, so drawing at x - cw, y - ch centers the ring on the point.
		cw = bitmap.getWidth() / 2;
		ch = bitmap.getHeight() / 2;
	}
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		
		// Clearing with CLEAR first erases the previous ring, so only one shows per frame.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		c.drawBitmap(bitmap, 
				x - cw, 
				y - ch, 
				null);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {}

	public void surfaceCreated(SurfaceHolder holder) {}

	public void surfaceDestroyed(SurfaceHolder holder) {}

	public void setDraw(float _x, float _y) {
		this.x = _x;
		this.y = _y;
		
		// 캔버스 락을 걸어두고, 걸려있지 않는 경우에만 그린다.
		innerCanvas = holder.lockCanvas(null);
		// lockCanvas returns null when the surface is not ready; the point is then stored but
		// nothing is drawn.
		if(innerCanvas != null){
			draw(innerCanvas);
			holder.unlockCanvasAndPost(innerCanvas);
			invalidate();
		}
	}
}
