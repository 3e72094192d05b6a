package mk.app.service.upnp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as the launcher would, with AppHost playing the system's part, then prints the texts on the
 * screen of the activity in front (and saves a screenshot with -Dscreenshot=FILE.png).
 * Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // The condition is never true, so this waits the whole launch.wait time (3000 ms unless
        // set) for the launch to settle.
        host.waitFor(() -> false, Long.getLong("launch.wait", 3000));
        Activity front = host.front.get();
        System.out.println("== screen of " + front.getClass().getSimpleName() + " (title: " + front.getTitle() + ")");
        print(front.getWindow().getDecorView());
        String shot = System.getProperty("screenshot");
        if (shot != null) {
            View root = front.getWindow().getDecorView();
            // The decor view must have been laid out by now, since a zero width or height makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Walks the tree depth first in child order, printing each non-empty text on its own line.
     */
    private void print(View view) {
        // INVISIBLE and GONE views are skipped with their whole subtree, so hidden texts never
        // print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
