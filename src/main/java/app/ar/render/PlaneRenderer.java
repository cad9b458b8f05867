package app.ar.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

/**
 * Choose the right viewport to render Camera preview
 **/
public class PlaneRenderer implements Disposable {
    /**
     * The quad that used for render the camera preview
     */
    public final Mesh quadMesh;
    /**
     * The texture handlers
     */
    public final int[] textureIds;
    /**
     * The camera of AR stage.
     */
    public final Camera camera;
    /**
     * The shader for video stream.
     */
    public final ShaderProgram shader;
    /**
     * The current view width
     */
    public int viewWidth;
    /**
     *The current view height
     */
    public int viewHeight;

    /**
     * Makes GL calls, so it must run on the thread that owns the GL context.
     */
    public PlaneRenderer() {
        textureIds = new int[1];
        shader = new ShaderProgram("attribute highp vec4 a_position; \n" +
                "attribute highp vec2 a_texCoord0;" +
                "uniform highp mat4 camTransform;" +
                "varying highp vec2 varTexCoordinate;" +
                "void main() \n" +
                "{ \n" +
                " gl_Position = camTransform * a_position; \n" +
                " varTexCoordinate = a_texCoord0;\n" +
                "} \n", "#extension GL_OES_EGL_image_external : require\n" +
                "uniform samplerExternalOES texture;\n" +
                "varying highp vec2 varTexCoordinate;\n" +
                "void main()                 \n" +
                "{                           \n" +
                "  gl_FragColor = texture2D(texture, varTexCoordinate);    \n" +
                "}");

        //Assign texture handler
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);

        // Screen-sized and centred on the origin, so a quad centred on the origin fills the
        // screen.
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        quadMesh = new Mesh(true, 4, 6,
                VertexAttribute.Position(),
                VertexAttribute.TexCoords(0));

        // Positions stay zero until resize or applyOrientation runs, so drawing before that shows
        // nothing. The texture v runs from 1 at the bottom to 0 at the top.
        float[] vertices = {
                0f, 0f, 0, 0, 1,
                0f, 0f, 0, 1, 1,
                0f, 0f, 0, 1, 0,
                0f, 0f, 0, 0, 0
        };
        quadMesh.setVertices(vertices);
        quadMesh.setIndices(new short[]{0, 1, 2, 2, 3, 0});
    }

    /**
     * To make sure Camera preview is fine, we rotate viewport when any device size is changed.
     *
     * @param vw       - View width
     * @param vh       - View height
     * @param rotate   - is the viewport need rotate
     * @param geometry - whether the preview is flipped
     */
    public void resize(int vw, int vh, boolean rotate, boolean geometry) {
        final int screenWidth = Gdx.graphics.getWidth();
        final float screenHeight = Gdx.graphics.getHeight();

        float viewportWidth = screenWidth;

        // With rotate the video is turned a quarter turn later, so its sides are swapped for the
        // fit test.
        final float extendedHeight = rotate ? vw : vh;
        final float extendedWidth = rotate ? vh : vw;

        // Scale the video so that it covers the whole screen
        final float scale;
        // Picks the larger scale so the video covers the screen. Screen 1080x2340 and video
        // 1280x720 rotated: 2.17 is not below 1.78, so scale = 2340/1280 ≈ 1.83 and the quad is
        // about 2340x1316 before rotation.
        if (screenHeight / viewportWidth < extendedHeight / extendedWidth) {
            scale = viewportWidth / extendedWidth;
        } else {
            scale = screenHeight / extendedHeight;
        }
        final Vector2 videoRect = new Vector2(vw * scale, vh * scale);

        // The casts drop fractions.
        viewWidth = (int) videoRect.x;
        viewHeight = (int) videoRect.y;

        applyOrientation(rotate, geometry);
    }

    /**
     * Deletes a GL texture, so it must run on the GL thread.
     */
    @Override public void dispose() {
        //Dispose shader.
        shader.dispose();
        //Clean quadMesh.
        quadMesh.dispose();
        //Clear texture id.
        GLES20.glDeleteTextures(1, textureIds, 0);
    }

    /**
     * Apply viewport's orientation. It's applying as rotate to render video correctly.
     *
     * @param rotate Should be rotated or not.
     * @param doFlip Should be flipped or not.
     */
    public void applyOrientation(boolean rotate, boolean doFlip) {
        final int x = -viewWidth / 2;
        final int y = -viewHeight / 2;

        // The vertices are reset here so that rotations from earlier calls do not add up.
        float[] vertices = {
                x, y, 0f, 0f, 1f,
                x + viewWidth, y, 0f, 1f, 1f,
                x + viewWidth, y + viewHeight, 0f, 1f, 0f,
                x, y + viewHeight, 0f, 0f, 0f
        };
        quadMesh.setVertices(vertices);

        final Matrix4 transform = new Matrix4();
        // rotate it to landscape when it is on portrait
        if (rotate) {
            transform.rotate(Vector3.Z, -90f);
        }
        // turn it by 180 degrees when flipped
        if (doFlip) {
            transform.rotate(Vector3.Z, 180f);
        }
        quadMesh.transform(transform);
        camera.update();
    }

    /**
     * Use this function to render video background.
     */
    public void draw() {
        // Bound again on each draw in case other code changed the binding.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);

        shader.begin();
        shader.setUniformMatrix("camTransform", camera.combined);
        quadMesh.render(shader, GLES20.GL_TRIANGLES);
        shader.end();
    }

}
