package com.telrobex.app;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GameView's renderer. Runs on the GL thread and hands each surface change and frame to the view.
 */
class GameRenderer implements GLSurfaceView.Renderer {
  private GameView view;

  GameRenderer(GameView view) {
    this.view = view;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    view.onSurfaceChanged(gl, width, height);
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    view.onDrawFrame(gl);
  }
}
