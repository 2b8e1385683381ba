package mobi.rennovik.ezweather.lwplib.sensor;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One image layer of SensorWallpaperRender2: a quad centred on the origin, textured with the layer
 * image and shifted by x and y (the sensor offset, times sens) when drawn.
 */
public class NewSensorPlane {

    public float x;
    public float y;

    private final float z;
    private final float sens;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;

    private Bitmap bitmap;
    private final int[] textures = new int[1];
    /**
     * The GL the texture was uploaded with; a new GL (the surface was recreated) needs a new upload.
     */
    private GL10 textureGl;

    public NewSensorPlane(Context context, float width, float height, float tX, float tY, float z, float sens) {
        this.z = z;
        this.sens = sens;
        float w = width / 2;
        float h = height / 2;
        vertexBuffer = floatBuffer(new float[]{-w, -h, 0, w, -h, 0, -w, h, 0, w, h, 0});
        // Image rows run top down, so the top of the quad takes texture row 0.
        textureBuffer = floatBuffer(new float[]{0, tY, tX, tY, 0, 0, tX, 0});
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Keeps the image; it becomes a texture at the next draw, on the GL thread. Images larger than
     * the renderer's MAX_TEXTURE_SIZE are scaled down to fit.
     */
    public void loadBitmap(Bitmap bitmap) {
        int max = SensorWallpaperRender2.MAX_TEXTURE_SIZE;
        if (bitmap != null && max > 0 && (bitmap.getWidth() > max || bitmap.getHeight() > max)) {
            float scale = (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
        }
        this.bitmap = bitmap;
        textureGl = null;
    }

    public void draw(GL10 gl) {
        if (bitmap == null) {
            return;
        }
        if (textureGl != gl) {
            loadTexture(gl);
        }
        gl.glTranslatef(x * sens, y * sens, z);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Uploads the image as RGBA bytes; Android bitmaps hold premultiplied alpha, which is what the
     * renderer's GL_ONE / GL_ONE_MINUS_SRC_ALPHA blend expects.
     */
    private void loadTexture(GL10 gl) {
        Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer pixels = ByteBuffer.allocateDirect(rgba.getByteCount()).order(ByteOrder.nativeOrder());
        rgba.copyPixelsToBuffer(pixels);
        pixels.position(0);
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, rgba.getWidth(), rgba.getHeight(), 0,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        textureGl = gl;
    }

    public void unloadTexture(GL10 gl) {
        if (gl != null && textureGl == gl) {
            gl.glDeleteTextures(1, textures, 0);
        }
        textureGl = null;
    }
}
