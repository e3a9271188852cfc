package com.allevan.android.goevent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.stubs.server.LocalServer;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Starts the app as Android does: the application from the manifest (GoeventApplication), then
 * the manifest's launcher activity, driven to resumed, with the local stand-in of the app's
 * servers started and the app pointed at it (goevent.server). Activities the app starts inside
 * itself (onboarding, settings, modal screens) are started in turn and shown on top; when one
 * finishes, its result goes back to the one below. The services the app starts run in turn, as the
 * system would run them, and the device plays any stream (silence). With a display, the top screen
 * shows in a window that passes mouse presses and drags on as touches, typed keys as key events,
 * Escape as Back and F1 as the menu key. The screen is written to target/launch.png after the start-up and
 * again at the end. Skipped unless -Dgoevent.launch=true:
 *   Xvfb :77 -screen 0 760x1320x24 -nolisten tcp &
 *   DISPLAY=:77 mvn -o test -Dtest=LaunchApp -Dgoevent.launch=true [-Dgoevent.launch.seconds=600]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /** One started activity and how it was started. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Deque<Screen> screens = new ArrayDeque<>();

    @Test
    public void launch() throws Exception {
        Assume.assumeTrue("pass -Dgoevent.launch=true to start the app", Boolean.getBoolean("goevent.launch"));
        long seconds = Long.getLong("goevent.launch.seconds", 60);

        LocalServer server = new LocalServer();
        if (System.getProperty(GCSyncService.SERVER_PROPERTY) == null) {
            System.setProperty(GCSyncService.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0));
        }
        System.out.println("LaunchApp: application " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", servers at " + System.getProperty(GCSyncService.SERVER_PROPERTY));

        // Android starts the manifest's content providers with the application (the Facebook SDK
        // starts in its own); Robolectric only when asked for one.
        for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                    .acquireContentProviderClient(provider.authority);
            if (client != null) {
                client.close();
            }
        }

        // The device plays any stream: 30 s of silence. Android creates the audio service when the
        // app binds it (BIND_AUTO_CREATE); Robolectric does not, so it is made here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        Robolectric.buildService(GOAudioService.class).create();

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launcher, -1);

        View decor = top().getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[w * h];

        ConcurrentLinkedQueue<int[]> touches = new ConcurrentLinkedQueue<>(); // {action, x, y}
        ConcurrentLinkedQueue<int[]> keys = new ConcurrentLinkedQueue<>(); // {char, key code}
        AtomicBoolean closed = new AtomicBoolean();
        JPanel panel = null;
        // RobolectricTestRunner sets java.awt.headless=true; AWT reads it at its first use, so with
        // a display it is turned back before (AwtBeforeRobolectric does the same, earlier).
        if (System.getenv("DISPLAY") != null) {
            System.setProperty("java.awt.headless", "false");
        }
        if (!GraphicsEnvironment.isHeadless()) {
            panel = openWindow(image, w, h, touches, keys, closed);
        } else {
            System.out.println("LaunchApp: no display, screenshots only");
        }

        long downTime = 0;
        long start = System.currentTimeMillis();
        long end = start + seconds * 1000;
        boolean startupShot = false;
        while (!closed.get() && System.currentTimeMillis() < end && !screens.isEmpty()) {
            Activity activity = top();
            decor = activity.getWindow().getDecorView();
            int[] t;
            while ((t = touches.poll()) != null) {
                long now = SystemClock.uptimeMillis();
                if (t[0] == MotionEvent.ACTION_DOWN) {
                    downTime = now;
                }
                MotionEvent event = MotionEvent.obtain(downTime, now, t[0], t[1], t[2], 0);
                decor.dispatchTouchEvent(event);
                event.recycle();
            }
            int[] k;
            while ((k = keys.poll()) != null) {
                if (k[1] == java.awt.event.KeyEvent.VK_ESCAPE) {
                    activity.onBackPressed();
                } else if (k[1] == java.awt.event.KeyEvent.VK_F1) {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
                } else if (k[0] == '\b') {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                } else if (k[0] != 0) {
                    KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {(char) k[0]});
                    if (events != null) {
                        for (KeyEvent event : events) {
                            activity.dispatchKeyEvent(event);
                        }
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            followActivities();
            LocalServerRule.runStartedServices();
            if (screens.isEmpty()) {
                break;
            }

            decor = top().getWindow().getDecorView();
            if (decor.getWidth() == w && decor.getHeight() == h) {
                decor.draw(new Canvas(bitmap));
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                synchronized (image) {
                    image.setRGB(0, 0, w, h, pixels, 0, w);
                }
            }
            if (panel != null) {
                panel.repaint();
            }
            if (!startupShot && System.currentTimeMillis() - start > 10000) {
                screenshot(image);
                startupShot = true;
            }
            Thread.sleep(16);
        }
        screenshot(image);
        server.stop();
    }

    private Activity top() {
        return screens.peek().activity();
    }

    /** Starts the activity the intent names (of this app) to resumed, on top. */
    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> activityClass = Class.forName(component.getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            screens.peek().controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        screens.push(new Screen(controller, intent, requestCode));
        System.out.println("LaunchApp: started " + component.getShortClassName());
    }

    /**
     * Starts what the top activity started; closes the top one once it finishes, handing its result
     * to the one below. Intents for other apps (web links, sharing) are only printed.
     */
    private void followActivities() throws ClassNotFoundException {
        Screen screen = screens.peek();
        ShadowActivity shadow = shadowOf(screen.activity());
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        Intent intent = forResult != null ? forResult.intent : null;
        int requestCode = forResult != null ? forResult.requestCode : -1;
        // The application keeps every started intent, also those started for a result.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = started;
        }
        if (intent != null) {
            ComponentName component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                intent.setComponent(component);
                start(intent, requestCode);
            } else {
                System.out.println("LaunchApp: intent for another app: " + intent);
            }
            return;
        }
        if (screen.activity().isFinishing()) {
            screens.pop();
            screen.controller.pause().stop().destroy();
            System.out.println("LaunchApp: finished " + screen.activity().getClass().getSimpleName());
            if (!screens.isEmpty()) {
                Screen below = screens.peek();
                if (screen.requestCode >= 0) {
                    shadowOf(below.activity()).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                below.controller.resume();
            }
        }
    }

    private static JPanel openWindow(BufferedImage image, int w, int h, ConcurrentLinkedQueue<int[]> touches,
                                     ConcurrentLinkedQueue<int[]> keys, AtomicBoolean closed) throws Exception {
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                synchronized (image) {
                    g.drawImage(image, 0, 0, null);
                }
            }
        };
        panel.setPreferredSize(new Dimension(w, h));
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                touches.add(new int[] {MotionEvent.ACTION_DOWN, e.getX(), e.getY()});
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                touches.add(new int[] {MotionEvent.ACTION_MOVE, e.getX(), e.getY()});
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                touches.add(new int[] {MotionEvent.ACTION_UP, e.getX(), e.getY()});
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        panel.setFocusable(true);
        panel.setFocusTraversalKeysEnabled(false);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent e) {
                if (e.getKeyChar() != java.awt.event.KeyEvent.VK_ESCAPE) {
                    keys.add(new int[] {e.getKeyChar(), 0});
                }
            }

            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE || e.getKeyCode() == java.awt.event.KeyEvent.VK_F1) {
                    keys.add(new int[] {0, e.getKeyCode()});
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("Goevent (Robolectric)");
            frame.setUndecorated(true);
            frame.add(panel);
            frame.pack();
            frame.setLocation(0, 0);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    closed.set(true);
                }
            });
            frame.setVisible(true);
            panel.requestFocusInWindow();
        });
        System.out.println("LaunchApp: window " + w + "x" + h);
        return panel;
    }

    private static void screenshot(BufferedImage image) throws Exception {
        File file = new File("target/launch.png");
        file.getParentFile().mkdirs();
        synchronized (image) {
            ImageIO.write(image, "png", file);
        }
        System.out.println("LaunchApp: screenshot " + file.getAbsolutePath());
    }
}
