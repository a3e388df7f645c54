/*
 * GLSurfaceView renderer that draws the wave segments with one shader program. onSurfaceCreated
 * sets the camera, then compiles and links the shaders from raw resources. onSurfaceChanged sets
 * the viewport and frustum and starts a WaveLoader, which later fills waves on the GL thread. Each
 * frame clears to the background colour, fetches uniform and attribute locations into public
 * fields, uploads the matrices, and draws every segment twice. WaveSegment reads those public
 * handles during draw, so they must be fetched before the loop.
 */
package com.yalantis.wave;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.valleren.zq.R;
import com.yalantis.wave.util.ColorConverter;
import com.yalantis.wave.util.RawResources;
import com.yalantis.wave.util.ShaderUtils;

import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WaveRenderer implements GLSurfaceView.Renderer {

    private final float[] modelMatrix = new float[16];
    private int bgColorHandle;
    /**
     * Null until WaveLoader publishes segments, and replaced after each surface change; drawWaves
     * skips drawing while it is null.
     */
    public WaveSegment[] waves;

    private final float[] identityMatrix = new float[16];
    //For FPS
    private int frameCounter;
    private long fpsStartNanos;
    private long elapsedMillis;
    
    public GLSurfaceView surfaceView;
    /**
     * Each segment holds pointCount*3 floats and is drawn as the same number of single-float
     * vertices: 768 for 256.
     */
    public int pointCount = 256;
    private float[] translationMatrix  = new float[16];
    private float[] viewMatrix         = new float[16];
    private float[] projectionMatrix   = new float[16];
    private float[] mvMatrix           = new float[16];
    private float[] tempMatrix         = new float[16];
    public int mvpMatrixHandle;
    public int mvMatrixHandle;
    public int colorHandle;
    public int ampHandle;
    public int bzDataHandle;
    public int bzDataCtrlHandle;
    public int tDataHandle;
    public int programHandle;
    public float aspectRatio;
    private boolean ready = true;

    private float[] defaultAmplitudes = new float[] {0.05f, 0.05f, 0.05f, 0.05f, 0.05f};
    /**
     * One amplitude per colour, read as amplitudes[i/2] because each colour has two segments. The
     * array must hold at least waves.length/2 entries (5 here); segment 7, for example, reads
     * amplitudes[3].
     */
    private float[] amplitudes = new float[] {0.10f, 0.10f, 0.10f, 0.10f, 0.10f};

    private float[] bgColor;

    public WaveRenderer(GLSurfaceView surfaceView, int bgColor) {
        this.surfaceView = surfaceView;
        this.bgColor = ColorConverter.toGlColor(bgColor);
    }

    private void loadWaves() {
        // Runs the loader off the GL thread; every call creates a fresh single-thread executor.
        Executors.newSingleThreadExecutor().submit(new WaveLoader(this));
    }

    private void drawWaves() {
        GLES20.glClearColor(bgColor[0], bgColor[1], bgColor[2], bgColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
       
        GLES20.glUseProgram(programHandle);

        // Locations are looked up every frame, after glUseProgram, and stored in public fields for
        // WaveSegment.draw.
        mvpMatrixHandle = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
        mvMatrixHandle  = GLES20.glGetUniformLocation(programHandle, "u_MVMatrix");
        colorHandle     = GLES20.glGetUniformLocation(programHandle, "u_Color");
        ampHandle       = GLES20.glGetUniformLocation(programHandle, "u_Amp");


        bzDataHandle        = GLES20.glGetUniformLocation(programHandle, "u_BzData");
        bzDataCtrlHandle    = GLES20.glGetUniformLocation(programHandle, "u_BzDataCtrl");
        bgColorHandle       = GLES20.glGetUniformLocation(programHandle, "u_BgColor");

        tDataHandle         = GLES20.glGetAttribLocation(programHandle, "a_TData");

        Matrix.setIdentityM(translationMatrix, 0);
        // Places the scene 5 units along +z. The camera sits at the origin and looks toward +z, so
        // the scene falls between the near plane 1 and the far plane 10.
        Matrix.translateM(translationMatrix, 0, 0.0f, 0, 5f);

        Matrix.setIdentityM(identityMatrix, 0);
        Matrix.multiplyMM(tempMatrix, 0, identityMatrix, 0, modelMatrix, 0);
        System.arraycopy(tempMatrix, 0, modelMatrix, 0, 16);
        
        // The model-view matrix is view × translation, uploaded as u_MVMatrix before the array is
        // reused below.
        Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, translationMatrix, 0);
        GLES20.glUniformMatrix4fv(mvMatrixHandle, 1, false, mvMatrix, 0);
        
        // mvMatrix is overwritten with projection × model-view and then sent as u_MVPMatrix. That
        // is why the MV upload above must come first.
        Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, mvMatrix, 0);
        System.arraycopy(tempMatrix, 0, mvMatrix, 0, 16);
        
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvMatrix, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Colour blends as src + dst·(1−src) per channel, so overlapping waves brighten without
        // passing 1; for example, 0.6 over 0.5 gives 0.6 + 0.5·0.4 = 0.8. Alpha uses standard
        // over-blending.
        GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR,
                GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glBlendEquationSeparate(GLES20.GL_FUNC_ADD, GLES20.GL_FUNC_ADD);

        GLES20.glUniform4fv(bgColorHandle, 1, bgColor, 0);

        if(waves != null)
        {
            final int waveCount = waves.length;
            for (int i = 0; i < waveCount; i++) {
                WaveSegment wave = waves[i];
                GLES20.glUniform1f(ampHandle, amplitudes[i / 2]);
                // The second draw negates the y value and the height in both parameter sets,
                // giving a mirror image of the segment about the horizontal axis.
                wave.draw(false);
                wave.draw(true);
            }
        }
    }

    /**
     * Counts frames and restarts the count once at least 1000 ms have passed. fpsStartNanos starts
     * at 0, so the first call always restarts it.
     */
    public void updateFps()
    {
        frameCounter++;
        elapsedMillis = (System.nanoTime() - fpsStartNanos) / 1000000;

        if (elapsedMillis >= 1000) {

            frameCounter = 0;
            fpsStartNanos = System.nanoTime();
        }
    }

    public void setAmplitudes(float[] value)
    {
        // Keeps the caller's array itself, so later edits to it show in the next frame; it must
        // hold at least five values.
        amplitudes = value;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        updateFps();
        drawWaves();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        // A height of 0 would make the ratio infinite.
        float ratio  = (float) width / height;
        aspectRatio = ratio;
        // The horizontal half-width is fixed at 0.2 and the vertical half-height is 0.2/ratio; for
        // example, 1080×1920 gives a ratio of 0.5625 and a top of about 0.356.
        Matrix.frustumM(projectionMatrix, 0, -0.2f, 0.2f, -0.2f / ratio, 0.2f / ratio, 1f, 10f);

        // Every size change rebuilds the segments through a new loader.
        loadWaves();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // With culling off, triangles render whatever their winding, including in the mirrored
        // draw.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        
        // Set the camera position
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 0, 0f, 0f, 1f, 0.0f, 1f, 0.0f);
      
        String bz_vert_shader = RawResources.readTextFile(surfaceView.getContext(), R.raw.bz_vert);
        String bz_frag_shader = RawResources.readTextFile(surfaceView.getContext(), R.raw.bz_frag);
        
        int vert_bz_shader = ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, bz_vert_shader);
        int frag_bz_shader = ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, bz_frag_shader);

        // These names bind attribute indices before linking; drawing only enables a_TData, whose
        // location is re-queried each frame.
        programHandle = ShaderUtils.createAndLinkProgram(vert_bz_shader, frag_bz_shader,
                new String[] { "a_BzData", "a_BzDataCtrl", "a_TData" });

        Matrix.setIdentityM(modelMatrix, 0);
    }
}
