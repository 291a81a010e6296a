package com.belratix.dolphin.drive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * The view the game is shown in. Nothing is drawn; a tap is turned into the board point under it
 * and handed to the tap listener.
 */
public class GLView extends View {

    public interface TapListener {
        void tappedOnBoardPoint(int x, int z);
    }

    protected TapListener tapListener;
    public boolean rendering = true;

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTapListener(TapListener listener) {
        tapListener = listener;
    }

    public void stopRendering() {
        rendering = false;
    }

    public void startRendering() {
        rendering = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && tapListener != null) {
            Vertex v = DriveEngine.currentScene.vertexForScreenCoordinates(event.getX(), event.getY());
            tapListener.tappedOnBoardPoint((int) Math.floor(v.x), (int) Math.floor(v.z));
        }
        return true;
    }
}
