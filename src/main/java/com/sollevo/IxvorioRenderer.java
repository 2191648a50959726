/*
 * Connects GLSurfaceView's rendering callbacks to native code, and adds texture loading from app
 * assets plus a dialog that offers to email a warning log. Surface creation stores the GL10 handle
 * and initialises native GL; resize and draw go straight to native. CreateTexture uses the stored
 * handle, so it works only on the GL thread after onSurfaceCreated, and it returns 0 when the
 * asset cannot be opened or decoded. RequestSendLog posts its dialog to the UI thread, so it can
 * be called from the GL thread.
 */
package com.sollevo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//--------------------------------------------------------------------------------------------
class IxvorioRenderer implements GLSurfaceView.Renderer
{
	//--------------------------------------------------------------------------------------------
	public IxvorioRenderer(Context cx) 
	{ 
		super();
		// The context must be the IxvorioActivity. It supplies the assets and runs the log dialog
		// on the UI thread.
		mContext = (IxvorioActivity) cx;
	}
	
	//--------------------------------------------------------------------------------------------
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{		
		// Kept for CreateTexture, which has no GL10 parameter of its own.
		mGL = gl;
		NativeInitGL();
	}
	
	//--------------------------------------------------------------------------------------------
	public void onSurfaceChanged(GL10 gl, int w, int h) 
	{
		// w and h are the new surface size in pixels.
		NativeResize(w, h);
	}
	
	//--------------------------------------------------------------------------------------------
	public void onDrawFrame(GL10 gl) 
	{
		NativeRender();
	}
    
	//--------------------------------------------------------------------------------------------
    public String StackTraceToString(Throwable e) {
        // Captures the full stack trace as text for the native warning log.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        
        return sw.toString();
    }
    
    //--------------------------------------------------------------------------------------------
    public int CreateTexture(String a_FileName)
    {
    	// Turns on 2D texturing, and it stays on after this call returns.
    	mGL.glEnable(GL10.GL_TEXTURE_2D);
    	
        // Create the texture. 
        int[] textures = new int[1];
        mGL.glGenTextures(1, textures, 0);
        // GL never generates texture name 0, so a 0 return from this method always means failure.
        int textureID = textures[0];
        
        // Bind the texture. 
        mGL.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
        // The default minifying filter uses mipmaps, so a texture with only level 0 would be
        // incomplete without this linear setting.
        mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        
        InputStream is;
        try
        {
            is = mContext.getAssets().open(a_FileName);
        }
        catch(IOException e)
        {
        	NativeLogWarning("Could not open asset: " + StackTraceToString(e));
        	// Each failure path deletes the generated name so no texture is left allocated.
        	mGL.glDeleteTextures(1, textures, 0);
        	return 0;
        }

        Bitmap bitmap = null;

        // Get the bitmap right away.
        try
        {
        	// Catching Throwable also covers an OutOfMemoryError on a large image.
        	bitmap = BitmapFactory.decodeStream(is);
        }
        catch(Throwable e) 
        { 
            NativeLogWarning("Got exception: " + StackTraceToString(e));
            mGL.glDeleteTextures(1, textures, 0);
            
            return 0;
        }
        finally
        {
            // The stream is closed on both success and failure; a failed close is only logged.
            try{ is.close(); } catch(IOException e) { NativeLogWarning("Got exception: " + StackTraceToString(e)); }
        }

        // decodeStream returns null, without throwing, for data it cannot decode.
        if (bitmap == null)
        {
            NativeLogWarning("Could not decode asset: " + a_FileName);
            mGL.glDeleteTextures(1, textures, 0);
            return 0;
        }

        //----

        // Load the bitmap into the bound texture. 
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        
        // The texture is still bound when it is returned.
        return textureID;
    }
    
    //--------------------------------------------------------------------------------------------
    public void RequestSendLog(final String aMessage)
    {
        // Dialogs must be built on the UI thread, not the GL thread.
        mContext.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	AlertDialog.Builder lAlertDialogBuilder = new AlertDialog.Builder(mContext);
            	
            	lAlertDialogBuilder.setMessage(R.string.send_log)
                	   .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                		   public void onClick(DialogInterface dialog, int id) 
                		   {
                			   Intent i = new Intent(Intent.ACTION_SEND); 
                		   
                			   // The message/rfc822 type makes the chooser offer mail apps.
                			   i.setType("message/rfc822");
                			   i.putExtra(Intent.EXTRA_EMAIL, new String[] {"developer@mail.example"});
                			   i.putExtra(Intent.EXTRA_SUBJECT, "Ixvorio Warning Log");
                			   i.putExtra(Intent.EXTRA_TEXT, "Log:\n" + aMessage);
                			
                			   mContext.startActivity(Intent.createChooser(i, "Select email application."));
                		   }
                	   })
                	   .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                		   public void onClick(DialogInterface dialog, int id) {
                			// User cancelled the dialog so do nothing
                		   }
                	   })
                	   .setTitle("Send Log");
             	
            	// Create the AlertDialog object and show it
            	AlertDialog lAlertDialog = lAlertDialogBuilder.create();
                lAlertDialog.show();
            }
         });
    }
    
   
    
    //---------------------------------------
    IxvorioActivity mContext = null;
    /**
     * Null until onSurfaceCreated stores the handle.
     */
    GL10 mGL = null;

    //---------------------------------------
    private native void NativeInitGL();
    private native void NativeResize(int w, int h);
    private native void NativeRender();

    /**
     * Receives warnings from CreateTexture, including the stack traces of failures.
     */
    private native void NativeLogWarning(String aMessage);
}
