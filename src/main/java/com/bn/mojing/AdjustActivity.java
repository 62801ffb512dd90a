/*
 * Runs a stereo VR screen for tuning 32 lens and distortion values with a Bluetooth gamepad, then
 * sends them back to MojingActivity. onCreate builds a GL view and two overlay windows, one per
 * eye, each showing the selected parameter's name, step and value. It fills the parameter table
 * from the "parameter" extra and connects the Mojing input manager. Pad keys arrive in
 * onMojingKeyDown, which changes the selection, step or value, refreshes both overlays and writes
 * every value to the SDK. The GL renderer lets the SDK draw each frame until SetEndFrame asks the
 * GL thread to leave the Mojing world.
 */
package com.bn.mojing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.mojing.EyeTextureParameter;
import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.MojingSDKPrivate;
import com.cyveto.mojing.MojingSDKReport;
import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.base.MojingInputCallback;

import java.text.DecimalFormat;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AdjustActivity extends Activity implements MojingInputCallback 
{
    /**
     * GL view that renders the scene; its renderer is also how back2MojingActivity ends rendering.
     */
    GL2GridView mView; 
    WindowManager wm;
    LinearLayout leftLinearLayout,rightLinearLayout;
    TextView optLeftView,optRightView,stepLeftView,stepRightView,valueLeftView,valueRightView;
    /**
     * Selected overlay column: 0 is the name (UP/DOWN move between parameters), 1 is the step
     * (UP/DOWN scale it by 10) and 2 is the value (UP/DOWN add or subtract the step).
     */
    int focus=0;
    /**
     * Position in param of the parameter being edited; onMojingKeyDown keeps it between 0 and 31.
     */
    int index=0;

    /**
     * Slot 0 is the image height offset, slot 1 the lens separation, and slots 2 to 31 hold ten R,
     * G, B coefficient triples.
     */
    ParameterItem[] param = new ParameterItem[32];
    
    /**
     * Per-channel distortion coefficients, ten per channel; writeParameter fills them from param
     * before sending all three arrays to the SDK.
     */
    float[] fR = new float[10];
    float[] fG = new float[10];
    float[] fB = new float[10];
    MojingInputManager joystick;

    @Override
    protected void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        mView = new GL2GridView(this);
        mView.requestFocus();//获取焦点
        mView.setFocusableInTouchMode(true);//设置为可触控
        setContentView(mView);
        
        leftLinearLayout = new LinearLayout(getApplicationContext());
        optLeftView = new TextView(getApplicationContext());
        optLeftView.setText("项目");
        optLeftView.setY(0);
        optLeftView.setHeight(60);
        optLeftView.setWidth(120);
        optLeftView.getPaint().setFakeBoldText(true);
        stepLeftView = new TextView(getApplicationContext());
        stepLeftView.setText("步长");
        stepLeftView.setY(0);
        stepLeftView.setHeight(60);
        stepLeftView.setWidth(120);
        stepLeftView.getPaint().setFakeBoldText(true);
        valueLeftView = new TextView(getApplicationContext());
        valueLeftView.setText("数值");
        valueLeftView.setY(0);
        valueLeftView.setHeight(60);
        valueLeftView.setWidth(240);
        valueLeftView.getPaint().setFakeBoldText(true);
        leftLinearLayout.addView(optLeftView);
        leftLinearLayout.addView(stepLeftView);
        leftLinearLayout.addView(valueLeftView);
        
        wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        
        // Each overlay is its own window that takes neither focus nor touches outside it, so keys
        // and touches still reach the GL view and this activity.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // The left overlay is offset 500 px to the left of centre and the right one 500 px to the
        // right, so each eye sees its own copy.
        wmParams.x = -500;
        wmParams.y = 0;
        wmParams.width = 450;
        wmParams.height = 100;
        
        wm.addView(leftLinearLayout,wmParams);

        rightLinearLayout = new LinearLayout(getApplicationContext());
        optRightView = new TextView(getApplicationContext());
        optRightView.setText("项目");
        optRightView.setY(0);
        optRightView.setHeight(60);
        optRightView.setWidth(120);
        optRightView.getPaint().setFakeBoldText(true);
        stepRightView = new TextView(getApplicationContext());
        stepRightView.setText("步长");
        stepRightView.setY(0);
        stepRightView.setHeight(60);
        stepRightView.setWidth(120);
        stepRightView.getPaint().setFakeBoldText(true);
        valueRightView = new TextView(getApplicationContext());
        valueRightView.setText("数值");
        valueRightView.setY(0);
        valueRightView.setHeight(60);
        valueRightView.setWidth(240);
        valueRightView.getPaint().setFakeBoldText(true);
        rightLinearLayout.addView(optRightView);
        rightLinearLayout.addView(stepRightView);
        rightLinearLayout.addView(valueRightView);

        // The same LayoutParams object is reused; it only needs to differ in x from the left
        // overlay's window.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.x = 500;
        wmParams.y = 0;
        wmParams.width = 450;
        wmParams.height = 100;
        
        wm.addView(rightLinearLayout,wmParams);

        // initParam runs first because it creates the 32 ParameterItem objects that the copy loop
        // below writes into.
        initParam();
        
        @SuppressWarnings("unchecked")
        List<ParameterItem> parameter=(List<ParameterItem>)getIntent().getSerializableExtra("parameter");
        // The names, steps and values from the caller replace the defaults set by initParam. The
        // list must hold at least 32 items, one per slot, in the same order.
        for(int i=0;i<param.length;i++)
        {
	    	param[i].setName(parameter.get(i).getName());
	    	param[i].setStep(parameter.get(i).getStep());
	    	param[i].setValue(parameter.get(i).getValue());
        } 
        
        joystick = MojingInputManager.getMojingInputManager();
        joystick.AddProtocal("Protocol_Bluetooth");    
        String filepath = MojingInputManager.GetDefaultInputmapFile(this);
 
        // Without an input map file the pad is never connected, so onMojingKeyDown never runs and
        // nothing can be edited. Only a lifted finger can still leave the screen.
        if (filepath.isEmpty()) {
        	MojingSDK.LogTrace("Can not get the deault inputmap!");
        } else {
        	joystick.Connect( this,filepath);
        }
    }
    
	  //触控事件响应方法
    @Override
    public boolean onTouchEvent(MotionEvent e) 
    {  
      switch(e.getAction()) 
      {
      	// Lifting any finger from the screen saves the values and returns, in the same way as the
      	// pad's BACK key.
      	case MotionEvent.ACTION_UP:      	    	
      	  back2MojingActivity();
      	  break;   
      }    
      return super.onTouchEvent(e);
    }   
    
    @Override
    protected void onDestroy() {
    	    
  	  // Releases the input connection made in onCreate, and the overlay windows when the activity
  	  // ends without back2MojingActivity.
  	  joystick.Disconnect();
  	  if (leftLinearLayout.getParent() != null) {
  		  wm.removeView(leftLinearLayout);
  		  wm.removeView(rightLinearLayout);
  	  }
  	  super.onDestroy();
    }
    
    @Override
    protected void onPause() 
    {
	    super.onPause();
	    // The GL view is paused with the activity so that its render thread stops drawing.
	    mView.onPause(); 
	    
	    //MojingSDK 停止跟踪传感器
	    MojingSDK.StopTracker();
	    //MojingSDK 停止统计计时
	    MojingSDKReport.onPause(this);
    }
	
    @Override
    protected void onResume() 
    { 
	    super.onResume();
	    // The GL render thread resumes before head tracking restarts.
	    mView.onResume();
	    
	    //MojingSDK 开始跟踪传感器
	    MojingSDK.StartTracker(100);
	    //MojingSDK 开始统计计时
	    MojingSDKReport.onResume(this);
    }
	
    /**
     * GLSurfaceView with an OpenGL ES 2.0 context that renders continuously until SetEndFrame is
     * called. Its static fields hold the context and the render size shared with the renderer.
     */
    static class GL2GridView extends GLSurfaceView
    {      
        public GL2GridView(Context context) 
        {    	   
            super(context);
              
            //设置OpenGL ES的版本为2.0 
            setEGLContextClientVersion(2);
           
            //获取上下文
            mContext = context;
            //创建渲染器
            renderer = new Renderer();
            setRenderer(renderer);
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);          
        }  
      
        /**
         * Called from the UI thread. The volatile flag lets the render thread see the change on
         * its next frame.
         */
        void SetEndFrame()
        {
          renderer.EndOfRender = true;
        }
              
        static Context mContext;
        static int g_TexId=0;
        /**
         * These defaults are replaced in onSurfaceCreated by the display size, with the longer
         * side as the width.
         */
        static int g_textureImgWidth = 800;
        static int g_textureImgHeight = 800;
        Renderer renderer;//场景渲染器
        /**
         * Framebuffer that renderToTexture binds for each eye before attaching that eye's texture.
         */
        static int g_frameBufferObject = 0;

        //场景渲染器类
        private class Renderer implements GLSurfaceView.Renderer 
        {        	
            Canvas canvas;
            private Bitmap bitmap;
            SphereModel sphere;    	
            volatile boolean EndOfRender = false;
            int iFrameCount = 0;
            
            @Override
            public void onDrawFrame(GL10 gl) 
            {
            	// Once EndOfRender is set, the next frame calls LeaveMojingWorld on the GL thread
            	// and ends the continuous rendering, so it is not called again on every frame.
            	if (EndOfRender) {
            		MojingSDK.LeaveMojingWorld();            		
            		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            	} else {
            		renderTextureToWindow();
            	}
            }  
            
            /**
             * Builds a square symmetric frustum whose half-width at the near plane (distance 1) is
             * tan(FOV/2). For example, an SDK field of view of 90 degrees gives tan(45°) = 1, so
             * the frustum spans -1 to 1.
             */
            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) 
            {
            	float fov_Base=1.0f;
            	float fov_scale=MojingSDK.GetMojingWorldFOV();
            	float fov=fov_Base*(float)Math.tan(Math.toRadians(fov_scale/2));            	
            	MatrixState.setProjectFrustum(-fov, fov, -fov, fov, 1, 800);
            	MatrixState.setCamera(0,0,0, 0,0,-0.1f, 0,1,0);  //设置相机的位置
            	
            	//MojingSDK 设置分屏大小
            	MojingSDK.OnSurfaceChanged(width,height);
            
            	MojingSDK.GetGlassesSeparationInPix();
            }  
            
            @Override
    		public void onSurfaceCreated(GL10 gl, EGLConfig config) 
            {
            	// Sizes the render viewport to the display in landscape. A 1080 x 1920 portrait
            	// display gives a width of 1920 and a height of 1080.
            	DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            	
            	if (displayMetrics.widthPixels > displayMetrics.heightPixels)
            	{
                	g_textureImgWidth = displayMetrics.widthPixels;
                	g_textureImgHeight = displayMetrics.heightPixels;
                }            	
            	else
            	{
            		g_textureImgWidth = displayMetrics.heightPixels;
            		g_textureImgHeight = displayMetrics.widthPixels;                 
            	}
            	            	    
            	//初始化变换矩阵
                MatrixState.setInitStack();
                
            	//设置清屏背景颜色
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);           
                
                //启用深度测试
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                
                //创建球对象
                sphere=new SphereModel(100);

                //MojingSDK 初始化
                MojingSDK.EnterMojingWorld("MOJING-APP-KEY-PLACEHOLDER");
                MojingSDK.LogTrace("EnterMojingWorld");
                
                //测试Debug Library
                MojingSDKPrivate.FuncTest();   
                
                //调用该行代码，启动阀值矫正
                MojingSDK.StartTrackerCalibration();
                
                //获取SDK默认FOV
                MojingSDK.GetMojingWorldFOV();
                
             }
            
            /**
             * Draws the textured sphere straight to the window as one view, using the latest head
             * rotation from the SDK as the view matrix.
             */
            public void renderToWindow()
            {
                GLES20.glClearColor(0.0f,0.0f,0.0f, 1);  //清屏颜色设置为黑色
                GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT ); 
        	    GLES20.glViewport(0, 0, g_textureImgWidth, g_textureImgHeight);                 
                MatrixState.pushMatrix();
        	    
        	    //MojingSDK 获取虚拟世界传感器矩阵，输入参数为float[16]，返回的矩阵在vm中
                float[] vm = new float[16];                
                MojingSDK.getLastHeadView(vm);
                MatrixState.setViewMatrix(vm);
                
                sphere.drawSelf(g_TexId);
                
                MatrixState.popMatrix();
            }

            
            /**
             * The frame path taken by onDrawFrame. It clears the whole window and passes zero eye
             * textures to the SDK's DrawTexture.
             */
            public void renderTextureToWindow()
            {
                GLES20.glClearColor(0.0f,0.0f,0.0f, 1);  //清屏颜色设置为黑色
                GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );  
        	    
        	    GLES20.glViewport(0, 0, g_textureImgWidth, g_textureImgHeight);                 
                
        	    //利用MojingSDK自动完成渲染
                MojingSDK.DrawTexture(0,0);
                
            }
            
            /**
             * Renders the sphere into each eye's SDK texture, then hands both textures to the SDK
             * to compose. The eyes are numbered 1 and 2 in the SDK call, and the cameras are
             * shifted 0.1 units left and right.
             */
            public void renderToTexture() 
            {
            	int[] EyeTex = {0,0};
            	float[] Camera = {-0.1f,0.1f};
            	            	
            	for (int iEye = 0; iEye < 2; iEye++) 
            	{
            		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,g_frameBufferObject);
            		EyeTextureParameter EyeTexture = MojingSDK.GetEyeTextureParameter(iEye+1);
            		EyeTex[iEye] = EyeTexture.m_EyeTexID;
            		
            		// An eye texture is drawn only if its ID is non-zero and names a live GL
            		// texture. Otherwise its entry stays as returned and is passed to DrawTexture
            		// as it is.
            		if (EyeTex[iEye]!=0 && GLES20.glIsTexture(EyeTex[iEye]))
            		{
            			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, EyeTexture.m_EyeTexID, 0);

            			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);
            			GLES20.glViewport(0, 0, EyeTexture.m_Width, EyeTexture.m_Height);
            			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );  

            			//	判断帧缓冲是否完整
            			int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            			if (status == GLES20.GL_FRAMEBUFFER_COMPLETE)
            			{	
            				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);
            				GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
            				
            				MatrixState.pushMatrix();
            				MatrixState.setCamera(Camera[iEye],0,0, 0,0,-0.1f, 0,1,0);  //设置相机的位置  		                
            				float[] vm = new float[16];
                            MojingSDK.getLastHeadView(vm);
            				MatrixState.setViewMatrix(vm);
            				
            				sphere.drawSelf(g_TexId);
            				MatrixState.popMatrix();
            			}
            		}		

            		// Detaches the texture and rebinds the default framebuffer so that later
            		// drawing, and the next eye, start from the window framebuffer.
            		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
            		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);	
            	}

            	MojingSDK.DrawTexture(EyeTex[0], EyeTex[1]);
            }           
        }  
    }
    
    /**
     * Saves the edited values to the SDK, stops the render loop, removes both overlays, stores
     * param for MojingActivity and finishes. Removing the overlays here means onDestroy finds them
     * without a parent and does not remove them again.
     */
    private void back2MojingActivity() {
    	// A second BACK or lifted finger before the activity is gone finds it finishing.
    	if (isFinishing()) return;
    	writeParameter();
    	
        mView.SetEndFrame();
    	
        wm.removeView(leftLinearLayout);
        wm.removeView(rightLinearLayout);
        
    	Intent intent= new Intent(this,MojingActivity.class);
    	// The parameters travel through ParameterData rather than as an extra on the intent.
    	ParameterData.setParameterData(param);
    	startActivity(intent);
    	this.finish();
    }

    /**
     * Creates all 32 items and names them. The loop below maps coefficient i to slots i*3+2 to
     * i*3+4, so i = 0 gives R1, G1, B1 at 2, 3, 4 and i = 9 gives R10, G10, B10 at 29, 30, 31.
     */
    void initParam()
    {   
    	for(int i=0;i<param.length;i++){
    		param[i]=new ParameterItem();
    	}

    	param[0].setName("高度");
    	param[0].setStep(0.001f);
    	param[0].setValue(0);
    	
    	param[1].setName("瞳距");
    	param[1].setStep(0.001f);
    	param[1].setValue(0);
    	
        // These steps are 100 times smaller than the height and separation steps, and no
        // coefficient value is set here.
        for(int i=0;i<10;i++)        
        {
        	param[i*3+2].setName("R"+(i+1));
        	param[i*3+2].setStep(0.00001f);
        	
        	param[i*3+2+1].setName("G"+(i+1));
        	param[i*3+2+1].setStep(0.00001f);
        	
        	param[i*3+2+2].setName("B"+(i+1));
        	param[i*3+2+2].setStep(0.00001f);
        }
        
    }
    
    @Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
    	// Forwards pad axis events to the input manager, which reports them through the
    	// onMojingMove callbacks.
    	joystick.dispatchGenericMotionEvent(event);
        return super.dispatchGenericMotionEvent(event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {        
        // Key events from the view are also passed to the input manager with an empty device name.
        // The system handling still runs afterwards.
        joystick.onKeyDown("", keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {   
	   joystick.onKeyUp("", keyCode);
       
       return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {    
 	   joystick.onKeyLongPress("", keyCode);    
        return super.onKeyLongPress(keyCode, event);
    }
    
    /**
     * Does the reverse of writeParameter. It loads the lens separation into slot 1 and the SDK's
     * R, G, B coefficients into slots 2 to 31, using the same triple layout. Slot 0 is left
     * unchanged.
     */
    void readParameter() 
    {   
    	param[1].setValue(MojingSDKPrivate.DistortionGetLensSeparation());
    	MojingSDKPrivate.DistortionGetParamet(fR,fG,fB);
    	
        for(int i=0;i<10;i++)        
        {
        	param[i*3+2].setValue(fR[i]);
        	param[i*3+2+1].setValue(fG[i]);
        	param[i*3+2+2].setValue(fB[i]);
        }           	
    }
    
    /**
     * Pushes every parameter to the SDK and persists it. Entry i of the 30 coefficients uses i%3
     * to choose the channel and i/3 to choose the coefficient. For example, i = 7 reads param[9]
     * (G3) into fG[2].
     */
    void writeParameter() 
    {   
    	MojingSDK.SetImageYOffset(param[0].getValue());
    	MojingSDKPrivate.DistortionSetLensSeparation(param[1].getValue());
    	
        int iIndex;
        for(int i=0;i<30;i++)        
        {
        	iIndex = i%3;
    	    int iIndex_P = (i/3)%10;
        	float fNewValue = param[i+2].getValue();
        		
        	if (iIndex == 0) fR[iIndex_P] = fNewValue;
        	if (iIndex == 1) fG[iIndex_P] = fNewValue;
        	if (iIndex == 2) fB[iIndex_P] = fNewValue;
        	
        	// Called once per coefficient with all ten values per channel, so the last pass
        	// carries the complete set of arrays.
        	MojingSDKPrivate.DistortionSetParamet(10,fR,fG,fB);
        }    
        MojingSDKPrivate.DistortionSaveParamet();
    }
    /**
     * Clears all six overlay labels, then highlights in yellow only the column given by focus on
     * both eyes. No column is highlighted until the first LEFT or RIGHT press.
     */
    void setFocusColor(int focus){
    	optLeftView.setBackgroundColor(Color.TRANSPARENT);
    	optRightView.setBackgroundColor(Color.TRANSPARENT);
    	stepLeftView.setBackgroundColor(Color.TRANSPARENT);
    	stepRightView.setBackgroundColor(Color.TRANSPARENT);
    	valueLeftView.setBackgroundColor(Color.TRANSPARENT);
    	valueRightView.setBackgroundColor(Color.TRANSPARENT);
    	
    	switch(focus){
	    	case 0:
	    		optLeftView.setBackgroundColor(Color.YELLOW);
	        	optRightView.setBackgroundColor(Color.YELLOW);
	        	break;
	    	case 1:
	    		stepLeftView.setBackgroundColor(Color.YELLOW);
	    		stepRightView.setBackgroundColor(Color.YELLOW);
	        	break;
	    	case 2:
	    		valueLeftView.setBackgroundColor(Color.YELLOW);
	    		valueRightView.setBackgroundColor(Color.YELLOW);
	        	break;
	    }
    }

	@Override
	public void onMojingDeviceAttached(String deviceName) {
	}

	@Override
	public void onMojingDeviceDetached(String deviceName) {
	}

	@Override
	public void onBluetoothAdapterStateChanged(int newState) {
	}

	/**
	 * Handles pad keys. Each case edits focus, index, the step or the value of param[index].
	 * Afterwards, for every key code, both overlays are refreshed and writeParameter saves all
	 * values, so each press takes effect at once.
	 */
	@Override
	public boolean onMojingKeyDown(String deviceName, int keyCode) {
		boolean keydown = false;
		// Shows values with seven decimal places; a value of 0.00002 is shown as 0.0000200.
		DecimalFormat df =new DecimalFormat("0.0000000");
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			Log.e("onMojingKeyDown", "KEYCODE_HOME");
           keydown = true;
           break;
		case KeyEvent.KEYCODE_BACK:
	           keydown = true;
	           back2MojingActivity();
	           break;
        case KeyEvent.KEYCODE_DPAD_UP: 
            if(focus==0){
        		// Stops at the last slot, 31. Pressing UP there leaves index unchanged.
        		if(index<32-1){
        			index++;
        		}
        	}
        	else if(focus==1){
        		// Pressing UP with the step column selected multiplies the step by 10, so 0.001
        		// becomes 0.01. Pressing DOWN divides it by 10 again.
        		param[index].setStep(param[index].getStep()*10);
        	}
        	else if(focus==2){
        		// The value moves by the current step. A step of 0.00001 added to 0.5 gives
        		// 0.50001.
        		param[index].setValue(param[index].getValue()+param[index].getStep());
        	}
            keydown = true;
            break;
            
        case KeyEvent.KEYCODE_DPAD_DOWN: 
            if(focus==0){
        		if(index>0){
        			index--;
        		}
        	}
        	else if(focus==1){
        		param[index].setStep(param[index].getStep()/10.0f);
        	}
        	else if(focus==2){
        		param[index].setValue(param[index].getValue()-param[index].getStep());
        	}
            keydown = true;
            break;
            	
        case KeyEvent.KEYCODE_DPAD_LEFT:  
            if(focus>0){
            	focus--;
            	setFocusColor(focus);
            }
            keydown = true;
            break;
            
        case KeyEvent.KEYCODE_DPAD_RIGHT: 
            if(focus<2){
            	focus++;
            	setFocusColor(focus);
            }
            keydown = true;
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER: 
        	keydown = true;
			break;
        case KeyEvent.KEYCODE_MENU: 
			Log.e("onMojingKeyDown", "KEYCODE_MENU");
	        keydown = true;
	        break;		 
	}
        
    	// The step is shown in scientific notation because coefficient steps can be as small as
    	// 0.00001.
    	optLeftView.setText(param[index].getName());
    	optRightView.setText(param[index].getName());
    	stepLeftView.setText(new DecimalFormat("#.#E0").format(param[index].getStep()));
        stepRightView.setText(new DecimalFormat("#.#E0").format(param[index].getStep()));
        valueLeftView.setText(df.format(param[index].getValue()));
        valueRightView.setText(df.format(param[index].getValue()));
    	
        // This also runs for keys the switch ignores and for BACK, which has already finished the
        // activity and written the values.
        writeParameter();
        
        return keydown;
	}

	/**
	 * Key releases are only logged. True is returned for the listed keys, and false for any other
	 * key.
	 */
	@Override
	public boolean onMojingKeyUp(String deviceName, int keyCode) {
		boolean keyup = false;
		switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP: 
        	Log.e("onMojingKeyUp", "KEYCODE_DPAD_UP");
            keyup = true;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN: 
        	Log.e("onMojingKeyUp", "KEYCODE_DPAD_DOWN");
            keyup = true;
        	break;
        case KeyEvent.KEYCODE_DPAD_LEFT: 
			Log.e("onMojingKeyUp", "KEYCODE_DPAD_LEFT");
	       keyup = true;
	       break;
        case KeyEvent.KEYCODE_DPAD_RIGHT: 
			Log.e("onMojingKeyUp", "KEYCODE_DPAD_RIGHT");
	       keyup = true;
	       break;
		case KeyEvent.KEYCODE_BACK:
			Log.e("onMojingKeyUp", "KEYCODE_BACK");
	       keyup = true;
	       break;
        case KeyEvent.KEYCODE_DPAD_CENTER: 
			 Log.e("onMojingKeyUp", "KEYCODE_DPAD_CENTER");
		     keyup = true;
		     break;
		case KeyEvent.KEYCODE_HOME:
			Log.e("onMojingKeyUp", "KEYCODE_HOME");
           keyup = true;
           break;
        case KeyEvent.KEYCODE_MENU: 
			Log.e("onMojingKeyUp", "KEYCODE_MENU");
	        keyup = true;
	        break;
		}
		return keyup;
	}

	@Override
	public boolean onMojingKeyLongPress(String deviceName, int keyCode) {
		boolean keylongpress = false;
        switch (keyCode) {		
        case KeyEvent.KEYCODE_HOME: 
 			Log.e("onMojingKeyLongPress", "KEYCODE_HOME");
	        keylongpress = true;
	        break;
        // This case has no break, so a long press on CENTER is logged under both CENTER and BACK
        // before returning true.
        case KeyEvent.KEYCODE_DPAD_CENTER: 
            Log.e("onMojingKeyLongPress", "KEYCODE_DPAD_CENTER");
        case KeyEvent.KEYCODE_BACK:
 			Log.e("onMojingKeyLongPress", "KEYCODE_BACK");
	        keylongpress = true;
	        break;
        case KeyEvent.KEYCODE_MENU: 
			Log.e("onMojingKeyLongPress", "KEYCODE_MENU");
	        keylongpress = true;
	        break;
        case KeyEvent.KEYCODE_DPAD_UP: 
            keylongpress = true;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN: 
            keylongpress = true;
        	break;
        case KeyEvent.KEYCODE_DPAD_LEFT: 
			keylongpress = true;
	        break;
        case KeyEvent.KEYCODE_DPAD_RIGHT: 
			keylongpress = true;
	        break;
		}
		return keylongpress;
	}

	/**
	 * Pad axis movement is not consumed, so both movement callbacks return false.
	 */
	@Override
	public boolean onMojingMove(String deviceName, int axis, float value) {
		return false;
	}

	@Override
	public boolean onMojingMove(String deviceName, int axis, float x, float y,
			float z) {
		return false;
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }    
}
