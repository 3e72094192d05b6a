package mk.app.service.upnp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mk.app.service.upnp.activity.SplashActivity;
import mk.app.service.upnp.data.ItemDataProvider;

import org.cybergarage.upnp.UPnP;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the host system's part for the app under Robolectric: creates the declared provider, starts the launcher
 * activity, and builds each activity and service that the code asks the system for (one instance per service).
 */
public class AppHost {
    /** The system takes a copy of the intent at each startService call, as its binder call does. */
    public static class App extends Application {
        @Override
        public ComponentName startService(Intent service) {
            // Without the copy, a change the caller makes to its intent afterwards would show in
            // the queued one.
            return super.startService(new Intent(service));
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    public ActivityController<? extends Activity> front;
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();

    public AppHost() {
        // Registers the provider under its declared authority, so that resolver calls reach it.
        Robolectric.setupContentProvider(ItemDataProvider.class, "mk.app.service.upnp.data.ItemDataProvider");
    }

    /** A host whose control point binds to that address, run before with the tour seen and the diagnostic screen off. */
    public static AppHost boundTo(String address) {
        // Set before anything builds a control point, so the control point binds to this address.
        System.setProperty(UPnP.BIND_ADDRESS, address);
        AppHost host = new AppHost();
        // commit() writes before it returns, so the first activity already sees both values.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("pref_tour_display", true)
                .putBoolean("pref_diagnose", false).commit();
        return host;
    }

    /** Starts the launcher activity, lets its timer run out and builds what it asks for. */
    public Activity launch() throws Exception {
        front = Robolectric.buildActivity(SplashActivity.class).setup();
        mActivities.add(front);
        // Three seconds of main-looper time lets the launcher's timer fire.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        pump();
        return front.get();
    }

    /** Builds the activities and services asked for since the last call, until none is asked for. */
    public Activity pump() throws Exception {
        // Starting an activity or service can ask for more, so rounds repeat until one asks for
        // nothing.
        boolean asked = true;
        while (asked) {
            asked = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                asked = true;
                startService(intent);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                asked = true;
                // Intents without a component, or meant for another package, are logged and
                // dropped.
                if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("== handed to another app: " + intent);
                    continue;
                }
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("== started " + cls.getSimpleName());
                // Each new activity becomes front; earlier ones are not paused here.
                front = Robolectric.buildActivity(cls, intent).setup();
                mActivities.add(front);
            }
            ShadowLooper.idleMainLooper();
            // a service that stopped itself is destroyed; the next start creates a new one
            services.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
        }
        // Returns null when pump runs before anything was launched.
        return front == null ? null : front.get();
    }

    /** Ends the activities and services it built, as the system does when the app goes: their background loops stop. */
    public void close() {
        for (ActivityController<? extends Activity> activity : mActivities) {
            if (!activity.get().isDestroyed()) {
                try {
                    activity.pause().stop().destroy();
                } catch (RuntimeException e) {
                    activity.destroy(); // already paused or stopped
                }
            }
        }
        services.values().forEach(ServiceController::destroy);
        services.clear();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> service = services.get(cls);
        // The cast holds because each map key is the class of the service its controller built.
        return service == null ? null : (T) service.get();
    }

    /** Runs the main looper and the host until the condition holds or the time (tripled for a loaded machine) is up. */
    public boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        // The wait is tripled, so 1 000 ms allows up to 3 000 ms of real time.
        long end = System.currentTimeMillis() + 3 * millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // A real sleep lets background threads make progress; looper time and the host are
            // then advanced by the same 50 ms.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            pump();
        }
        return true;
    }

    private void startService(Intent intent) throws Exception {
        // An implicit intent cannot be resolved here, so it is not delivered.
        if (intent.getComponent() == null) {
            System.out.println("== implicit service intent not delivered: " + intent);
            return;
        }
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> service = services.get(cls);
        // One instance per class: the first start creates it with that intent, and later starts
        // reuse it as the system does.
        if (service == null) {
            System.out.println("== started service " + cls.getSimpleName());
            service = Robolectric.buildService(cls, intent).create();
            services.put(cls, service);
        }
        // Every start command is given startId 1.
        service.withIntent(intent).startCommand(0, 1);
    }
}
