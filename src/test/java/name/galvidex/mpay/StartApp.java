package name.galvidex.mpay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import name.galvidex.mpay.stubs.MpayWebServiceStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app on Robolectric's phone, pointed at the web service stand-in, and
 * writes a screenshot to target/screenshot.png. Run with `mvn -B test -Dtest=StartApp`; it is not
 * part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MpayWebServiceStub stub = MpayWebServiceStub.start();
        stub.pointAppAtIt();
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("MPay started against " + stub.url() + "; screenshot: target/screenshot.png");
        } finally {
            stub.stop();
        }
    }
}
