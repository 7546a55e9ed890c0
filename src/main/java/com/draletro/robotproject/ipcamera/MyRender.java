/*
 * Renders camera video with OpenGL ES 2.0. writeSample copies a frame's three planes into direct
 * buffers on the caller's thread. onDrawFrame runs on the GL thread, uploads those buffers as
 * textures when a new frame has arrived, and draws the quad. Both methods lock the renderer, so a
 * draw never sees half a frame. onSurfaceCreated must run first to build the program and textures,
 * and it marks the frame fresh so the planes are uploaded again into the new context.
 */
package com.draletro.robotproject.ipcamera;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the newest YUV420 (I420) frame: the Y, U and V planes go to three luminance textures and a fragment shader
 * turns them into RGB over a full-view quad.
 */
public class MyRender implements GLSurfaceView.Renderer {
    /**
     * Passes the quad's clip-space position through and hands its texture coordinate to the
     * fragment shader.
     */
    private static final String VERTEX = "attribute vec4 aPos; attribute vec2 aTex; varying vec2 vTex;"
            + "void main() { gl_Position = aPos; vTex = aTex; }";
    /**
     * Samples Y and the half-size U and V planes at the same coordinate and shifts U and V by 0.5
     * to centre them on zero. For example, sampled values y=0.5, u=0.5, v=0.5 give u=v=0 and the
     * grey colour (0.5, 0.5, 0.5).
     */
    private static final String FRAGMENT = "precision mediump float; varying vec2 vTex;"
            + "uniform sampler2D sY; uniform sampler2D sU; uniform sampler2D sV;"
            + "void main() { float y = texture2D(sY, vTex).r; float u = texture2D(sU, vTex).r - 0.5;"
            + " float v = texture2D(sV, vTex).r - 0.5;"
            + " gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0); }";
    /**
     * Four vertices of x, y, s, t forming a triangle strip that covers the view: bottom-left,
     * bottom-right, top-left, top-right. t is 1 at the bottom and 0 at the top, so the first image
     * row, which GL stores at t=0, appears at the top.
     */
    private static final float[] QUAD = {-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};

    /**
     * A direct buffer in native byte order, as glVertexAttribPointer requires for client-side
     * vertex arrays.
     */
    private final FloatBuffer quad;
    private final int[] textures = new int[3];
    private int program;
    /**
     * Plane copies sized for the current width and height. They stay null until the first valid
     * frame, which onDrawFrame checks for.
     */
    private ByteBuffer y, u, v;
    private int width, height;
    /**
     * Set when new planes arrive or the surface is recreated, so the next draw uploads the
     * textures once.
     */
    private boolean fresh;

    public MyRender(GLSurfaceView view) {
        // Must run before the view gets its renderer, so the caller has to set the renderer after
        // constructing this.
        view.setEGLContextClientVersion(2);
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /** Takes a copy of the frame's planes for the next draw. */
    public synchronized void writeSample(byte[] yuv, int len, int width, int height) {
        // Y takes one byte per pixel and U and V a quarter each, so a frame needs width*height*3/2
        // bytes. For example, 640x480 needs 307200 + 76800 + 76800 = 460800 bytes.
        int ySize = width * height;
        // Drops frames with no size, or with fewer bytes than that, instead of reading past the
        // array.
        if (width <= 0 || height <= 0 || len < ySize * 3 / 2) {
            return;
        }
        // Buffers are reallocated only when the frame size changes; frames of the same size reuse
        // them.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            y = ByteBuffer.allocateDirect(ySize);
            u = ByteBuffer.allocateDirect(ySize / 4);
            v = ByteBuffer.allocateDirect(ySize / 4);
        }
        // clear resets the position so each put writes from the start. position(0) afterwards
        // leaves the buffer ready to be read by glTexImage2D.
        y.clear();
        y.put(yuv, 0, ySize).position(0);
        u.clear();
        u.put(yuv, ySize, ySize / 4).position(0);
        v.clear();
        // In I420, V follows U, so it starts at ySize + ySize/4.
        v.put(yuv, ySize + ySize / 4, ySize / 4).position(0);
        fresh = true;
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int t : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // A new surface means a new context with empty textures, so the last frame has to be
        // uploaded again.
        fresh = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // The quad fills the whole viewport, so the picture is stretched to the view whatever the
        // frame's aspect ratio.
        GLES20.glViewport(0, 0, w, h);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // With no frame yet, only the black clear is shown.
        if (y == null) {
            return;
        }
        GLES20.glUseProgram(program);
        // Uploads only when a frame has come in since the last upload. Otherwise the textures
        // still hold the previous frame, which is drawn again.
        if (fresh) {
            upload(0, y, width, height);
            // The chroma planes are half width and half height, matching the quarter-size buffers.
            upload(1, u, width / 2, height / 2);
            upload(2, v, width / 2, height / 2);
            fresh = false;
        }
        String[] samplers = {"sY", "sU", "sV"};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Points sampler sY, sU and sV at texture units 0, 1 and 2, the same order upload
            // fills textures in.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        quad.position(0);
        // A stride of 16 bytes is four floats per vertex. Position 0 reads each vertex's x and y,
        // and position 2 reads its s and t.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void upload(int index, ByteBuffer plane, int w, int h) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
        // Alignment 1 because plane rows need not be a multiple of 4 bytes. For example, width 10
        // gives 5-byte chroma rows.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, plane);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
