package mk.app.service.upnp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.Map;

import mk.app.service.upnp.activity.SplashActivity;
import mk.app.service.upnp.data.ItemDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program as the launcher would and plays the host's part: builds each activity and service the code
 * asks the system for, then prints the texts on the screen of the activity in front (and saves a screenshot when
 * -Dscreenshot=FILE is given). Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<>();
    private int mStartId;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system creates the declared provider before the first activity
        Robolectric.setupContentProvider(ItemDataProvider.class, "mk.app.service.upnp.data.ItemDataProvider");
        Activity front = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        for (int round = 0; round < 10; round++) {
            boolean asked = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                asked = true;
                startService(intent);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                asked = true;
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("== started " + cls.getSimpleName());
                front = Robolectric.buildActivity(cls, intent).setup().get();
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (!asked) {
                break;
            }
        }
        System.out.println("== screen of " + front.getClass().getSimpleName() + " (title: " + front.getTitle() + ")");
        print(front.getWindow().getDecorView());
        String shot = System.getProperty("screenshot");
        if (shot != null) {
            View root = front.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("== implicit service intent not delivered: " + intent);
            return;
        }
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> service = mServices.get(cls);
        if (service == null) {
            System.out.println("== started service " + cls.getSimpleName());
            service = Robolectric.buildService(cls, intent).create();
            mServices.put(cls, service);
        }
        service.withIntent(intent).startCommand(0, ++mStartId);
    }

    private void print(View view) {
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
