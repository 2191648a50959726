/*
 * A GL surface view that owns the renderer, forwards touch input to native code, and opens the
 * activity's dialogs. onTouchEvent first gives every event to a gesture detector that reports
 * single and double taps. It then turns pointer actions into native position, press/release and
 * clear calls. The menu methods and ToggleConnectLines post their work to the UI thread, so they
 * may be called from other threads. All of them except OpenAboutMenu show a toast instead when
 * HasUnlockedFullVersion is false. Destroying the surface also releases native GL state.
 */
package com.sollevo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

//--------------------------------------------------------------------------------------------
class IxvorioGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback
{
    //--------------------------------------------------------------------------------------------
    public IxvorioGLSurfaceView(Context context)
    {
        super(context);
        
        // Chooses a config without a depth buffer. This call and the client version below must
        // come before setRenderer.
        setEGLConfigChooser(false);
        // Requests an OpenGL ES 1.x context, matching the GL10 calls in IxvorioRenderer.
        setEGLContextClientVersion(1);
        mRenderer = new IxvorioRenderer(context);
        setRenderer(mRenderer);
        
        // The context must be an IxvorioActivity or this cast throws. IxvorioRenderer makes the same
        // cast.
        mContext = (IxvorioActivity)context;

        // onSingleTapConfirmed fires only after the double-tap timeout passes, so a double tap
        // does not also report a single tap.
        gestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                        		NativeOnDoubleTap();
                                return true;

                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                        		NativeOnSingleTap();
                                return true;
                        }
                });
    }
    
    // Called on the UI Thread
    //--------------------------------------------------------------------------------------------
    public boolean onTouchEvent(final MotionEvent event)
    {
    	// The detector sees every event and its result is ignored, so a tap still produces the raw
    	// touch calls below.
    	gestureDetector.onTouchEvent(event);
    	
    	int lAction  = event.getAction();
        // Extracts the pointer index from the action's high bits. For example, action 0x0105 is
        // POINTER_DOWN for index 1: (0x0105 & 0xff00) >> 8 = 1. The index is then mapped to the
        // stable pointer id.
        int lPtrIdx = (lAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int lPtrID  = event.getPointerId(lPtrIdx);
        
        switch(lAction & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_MOVE:
            {
                // A MOVE event carries every active pointer. Only the first 15 are sent on.
                for(int i=0; (i<event.getPointerCount()) && (i<15); i++)
                {
                	NativeTouchEvent(event.getPointerId(i), event.getX(i), event.getY(i));
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
            {
            	// The position is sent, then mode 1 for a press. Release below uses the same order
            	// with mode 0.
            	NativeTouchEvent(lPtrID, event.getX(lPtrIdx), event.getY(lPtrIdx));
            	NativeTouchScreen(lPtrID, 1);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            {
            	NativeTouchEvent(lPtrID, event.getX(lPtrIdx), event.getY(lPtrIdx));
            	NativeTouchScreen(lPtrID, 0);
            	
                // ACTION_UP arrives only when the last finger lifts, and then every touch is
                // cleared. POINTER_UP releases just the one pointer.
                if(lAction == MotionEvent.ACTION_UP)
                {
                    NativeClearTouches();
                }
                
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            {
            	NativeClearTouches();
                break;
            }

            default:
                break;
        }
        
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    //--------------------------------------------------------------------------------------------
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        super.surfaceDestroyed(holder);
        // Runs on the UI thread after GLSurfaceView has handled the surface loss.
        NativeDestroyGL();
    }
    //--------------------------------------------------------------------------------------------
    public void OpenColorModeMenu() 
    {
        // Posted to the UI thread so callers on the GL or native thread can show dialogs.
        mContext.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                if (mContext.HasUnlockedFullVersion())
                	mContext.CreateDialog(6).show();
                else {
                	ShowOnlyInFullVersionToast();
                }
            }
         });
    }
    
    //--------------------------------------------------------------------------------------------
    public void OpenAboutMenu() 
    {
        mContext.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                mContext.CreateDialog(1).show();
            }
         });
    }
    //--------------------------------------------------------------------------------------------
    public void OpenTailSizeMenu() 
    {
        mContext.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	if (mContext.HasUnlockedFullVersion())
                	mContext.CreateDialog(3).show();
                else {
                	ShowOnlyInFullVersionToast();
                }
            }
         });
    }
    //--------------------------------------------------------------------------------------------
    public void OpenSizeMenu() 
    {
        mContext.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	if (mContext.HasUnlockedFullVersion())
                	mContext.CreateDialog(2).show();
                else {
                	ShowOnlyInFullVersionToast();
                }
            }
         });
    }
    //--------------------------------------------------------------------------------------------
    public void OpenNumParticlesMenu() 
    {
        mContext.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	if (mContext.HasUnlockedFullVersion())
                	mContext.CreateDialog(4).show();
                else {
                	ShowOnlyInFullVersionToast();
                }
            }
         });
    }
    //--------------------------------------------------------------------------------------------
    public void OpenTimeMenu() 
    {
        mContext.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	if (mContext.HasUnlockedFullVersion())
                	mContext.CreateDialog(5).show();
                else {
                	ShowOnlyInFullVersionToast();
                }
            }
         });
    }
    //--------------------------------------------------------------------------------------------
    public void ToggleConnectLines() 
    {
        // The new thread only posts back to the UI thread, where the unlock check and the toggle
        // run.
        Thread thread = new Thread(new Runnable()
        {
            public void run() 
            {
                mContext.runOnUiThread(new Runnable() 
                {
                    public void run() 
                    {
                    	if (mContext.HasUnlockedFullVersion())
                    		mContext.ToggleConnectLines();
                        else {
                        	ShowOnlyInFullVersionToast();
                        }
                    }
                 });
            }
        });
        thread.start();
    }
    
    //--------------------------------------------------------------------------------------------
    public void ShowOnlyInFullVersionToast() {
    	// The toast is posted to the UI thread itself, so any thread can call this. From inside
    	// the menu runnables it runs after the current runnable returns.
    	mContext.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, R.string.only_available_in_full, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    int LastPointerCount = 0;
    
    IxvorioRenderer mRenderer;
    private IxvorioActivity mContext;
    private GestureDetector gestureDetector;
    //---------------------------------------


    private native void NativeDestroyGL();
    /**
     * pointerID comes from getPointerId, and x and y are view coordinates in pixels.
     */
    private native void NativeTouchEvent(int pointerID, float x, float y);
    private native void NativeClearTouches();
    /**
     * mode is 1 for press and 0 for release.
     */
    private native void NativeTouchScreen(int pointerID, int mode);
    private native void NativeOnSingleTap();
    private native void NativeOnDoubleTap();
}
