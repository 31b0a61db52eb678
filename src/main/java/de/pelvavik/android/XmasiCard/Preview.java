package de.pelvavik.android.XmasiCard;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Owns the camera for the lifetime of its surface: it is opened when the surface is created and
 * released when it is destroyed.
 */
class Preview extends SurfaceView implements SurfaceHolder.Callback {
    public final SurfaceHolder mHolder;
    public Camera mCamera;

    Preview(Context context) {
        super(context);
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Camera preview on older platform versions needs a push-buffer surface.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    public Preview(Context context, AttributeSet attrs)
    {
        super(context,attrs);

        this.mHolder = getHolder();

        this.mHolder.addCallback(this);
        this.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    public Preview(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);

        this.mHolder = getHolder();

        this.mHolder.addCallback(this);
        this.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
    	try {
    		mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
        } catch (Exception exception) {
        	// If open succeeded but setPreviewDisplay failed, the camera is released so it is not
        	// held. With mCamera null, the other callbacks skip it.
        	if(mCamera != null)
        		mCamera.release();
        	mCamera = null;
            XmasiCard.sCurrentActivity.showCameraWarningDialog();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview
        // and release the camera.
        if (mCamera != null) {
        	// The preview is only started in camera mode, so it is only stopped in that mode.
        	if(BackgroundView.mCameraMode)
        		mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Begin the preview when the camera mode is active.
    	if(mCamera != null && BackgroundView.mCameraMode)
    		mCamera.startPreview();
    }

}
