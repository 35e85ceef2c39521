/*
 * Runs the app under Robolectric as a user opening it would: TestSupport.startMain launches
 * MainActivity, grants its permissions and waits for the side menu. The test then prints the
 * scrolling text, the side menu titles, the member number and level, and the message of the first
 * screen started after the permission requests. Last, it writes the window's picture to
 * target/main-screen.png.
 */
package kr.co.dralevia.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric against the stand-in servers as a user opens it, prints
 * what the main screen shows and writes its picture to target/main-screen.png.
 * Run: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity main = TestSupport.startMain();
        Intent[] push = new Intent[1];
        // nextStarted(true) skips only permission requests, so the first other started screen
        // lands in push[0]; the array lets the lambda store it.
        TestSupport.waitFor(() -> (push[0] = TestSupport.nextStarted(true)) != null);
        GlobalApplication app = (GlobalApplication) main.getApplication();

        System.out.println("Scrolling text: " + ((TextView) main.findViewById(R.id.text_flow)).getText());
        ListView side = main.findViewById(R.id.listview_side);
        for (int i = 0; i < side.getAdapter().getCount(); i++) {
            System.out.println("Side menu: " + ((DataCenter) side.getAdapter().getItem(i)).getTitle());
        }
        System.out.println("Member no: " + app.getMemberNo() + ", level: " + app.getMemberLevel());
        System.out.println("Push message screen: " + push[0].getStringExtra("msg"));

        View decor = main.getWindow().getDecorView();
        // NATIVE graphics mode gives the decor view real size and pixels to draw; a zero width or
        // height would make createBitmap throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }
}
