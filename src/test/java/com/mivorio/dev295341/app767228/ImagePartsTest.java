/*
 * Tests the image-loading helpers with native graphics. They cover the Glide module registered in
 * the manifest, a target that draws through a color matrix, a target that stores its request in a
 * RequestHolder, and a layout that records a canvas's maximum bitmap size into BitmapLimits. The
 * first test serves a gallery JPEG from a local HTTP server so that Glide loads it over the
 * network. It then checks the decoded bitmap config and that a zero-saturation matrix yields gray
 * pixels. BitmapLimits holds static fields, so the test resets them before drawing.
 */
package com.mivorio.dev295341.app767228;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.module.ManifestParser;
import com.bumptech.glide.request.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode provides real bitmap decoding, pixel reads and RenderNode recording, which
 * the pixel and hardware-canvas checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePartsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void glideModuleAppliesAndTargetShowsTheImageFiltered() throws Exception {
        // ManifestParser reads the Glide modules declared in manifest metadata, and the first one
        // must be GlideConfiguration.
        assertTrue(new ManifestParser(app).parse().get(0) instanceof GlideConfiguration);
        // Grid images come over HTTP: a local server hands out a gallery photo.
        byte[] jpeg = app.getAssets().open("Gallery136123/gallery_767228_295341_136123/photo_01.jpg").readAllBytes();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The declared length equals the body length, so the client reads exactly the JPEG
            // bytes.
            exchange.sendResponseHeaders(200, jpeg.length);
            exchange.getResponseBody().write(jpeg);
            exchange.close();
        });
        server.start();
        ImageView view = new ImageView(app);
        // The layout params give the Glide target a size of 160x120 before the view is laid out.
        view.setLayoutParams(new ViewGroup.LayoutParams(160, 120));
        ColorMatrix gray = new ColorMatrix();
        // Saturation 0 maps each pixel to its luminance, so red, green and blue end up equal.
        gray.setSaturation(0);
        Glide.with(app).load("http://127.0.0.1:" + server.getAddress().getPort() + "/photo.jpg").into(new ColorMatrixImageViewTarget(view, gray));
        // The loop polls up to 100 times, 50 ms apart, or about 5 s in all, and idles the main
        // looper so that Glide's completion can set the drawable.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        Bitmap photo = ((GlideBitmapDrawable) view.getDrawable()).getBitmap();
        // The RGB photo would decode as RGB_565 without GlideConfiguration's PREFER_ARGB_8888.
        assertEquals(Bitmap.Config.ARGB_8888, photo.getConfig());

        // Measuring and laying out at the target size lets draw render the drawable; 80,60 is the
        // centre of the 160x120 bitmap.
        view.measure(160, 120);
        view.layout(0, 0, 160, 120);
        Bitmap shown = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int source = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        int pixel = shown.getPixel(80, 60);
        // The source's centre pixel is not gray, so equal channels in the shown pixel can only
        // come from the matrix.
        assertNotEquals(Color.red(source), Color.blue(source));
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.red(pixel), Color.blue(pixel));
    }

    @Test
    public void clearingTargetKeepsItsRequestInTheHolder() {
        RequestHolder holder = new RequestHolder();
        ClearingTarget<GlideDrawable> target = new ClearingTarget<>(holder);
        // override(8, 8) gives a fixed size so the request can begin without a view size, and
        // into() hands the request to the target at once, so the holder can be checked straight
        // away.
        Glide.with(app).load("http://127.0.0.1:9/none.png").override(8, 8).into(target);
        Request request = holder.getRequest();
        assertNotNull(request);
        assertSame(request, target.getRequest());
        // Clearing the target must empty the holder as well as the target.
        Glide.clear(target);
        assertNull(holder.getRequest());
    }

    @Test
    public void maxTextureSizeLayoutFillsBitmapLimitsOnAHardwareCanvas() {
        // Zeroing both limits means that any value seen after a draw can only come from this
        // layout.
        BitmapLimits.maxWidth = 0;
        BitmapLimits.maxHeight = 0;
        MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(app, null);
        // A software canvas leaves the limits untouched at 0.
        layout.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(0, BitmapLimits.maxWidth);

        // A RenderNode's recording canvas is the hardware-accelerated canvas views draw into.
        RenderNode node = new RenderNode("limits");
        node.setPosition(0, 0, 10, 10);
        RecordingCanvas canvas = node.beginRecording();
        assertTrue(canvas.isHardwareAccelerated());
        layout.draw(canvas);
        // After a draw on a hardware canvas, the limits equal that canvas's maximum bitmap size.
        assertEquals(canvas.getMaximumBitmapWidth(), BitmapLimits.maxWidth);
        assertEquals(canvas.getMaximumBitmapHeight(), BitmapLimits.maxHeight);
        node.endRecording();
        assertTrue(BitmapLimits.maxWidth > 0);
    }
}
