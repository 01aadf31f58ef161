package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalor.tizeninstaller.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: stands in for the Android phone that hosts the app. Robolectric plays the host; two TV
 * stand-ins answer on 127.0.0.2 and 127.0.0.3, the key-store stand-in serves the phone's key store,
 * and the build's scan setting keeps the scan on loopback. It starts MainActivity, lets the automatic
 * scan run, prints what the screen shows and saves it as target/screen.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp")
public final class AppStart {
    @Test
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        try (FakeTv livingRoom = new FakeTv("127.0.0.2", "Samsung Q60 Living Room", "QE55Q60", true, "127.0.0.1", "6.5", "LIVINGROOM0001")
                .addApp("vUf39tzQ3s.UseeTv", "YouTube", "2.1.0", true).start();
             FakeTv bedroom = new FakeTv("127.0.0.3", "Samsung AU7100 Bedroom", "UE43AU7100", true, "127.0.0.9", "6.0", "BEDROOM000002").start()) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            long deadline = System.currentTimeMillis() + 60_000;
            do {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(50);
            } while ((activity.activeJob != null || activity.getDevices().isEmpty()) && System.currentTimeMillis() < deadline);

            System.out.println("Title:  " + activity.binding.title.getText());
            System.out.println("Status: " + activity.binding.statusText.getText());
            ViewGroup rows = activity.binding.deviceList;
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                System.out.println("TV:     " + text(row, com.oblalor.tizeninstaller.R.id.device_name) + " | "
                        + text(row, com.oblalor.tizeninstaller.R.id.device_details) + " | "
                        + text(row, com.oblalor.tizeninstaller.R.id.device_status));
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
