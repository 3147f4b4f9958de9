package com.selvato.x_drop;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.request.API;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What a device does for the app before and while it runs: creates the manifest's content
 * providers, starts the backend stand-in (its own process, on this machine's port 443, which the
 * hosts file given to this JVM maps the app's hosts to), and lets the main looper run.
 */
public final class Device {
    private static Process backend;
    private static volatile String resetLink;

    private Device() {
    }

    /** Call inside a Robolectric test before the first activity starts. */
    public static void boot() {
        // Retrofit and OkHttp take their Android paths (callbacks on the main looper) on Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        // The device trusts the backend stand-in's certificate (javax.net.ssl.trustStore); the
        // Conscrypt provider Robolectric installs first would trust no certificate at all.
        Security.setProperty("ssl.TrustManagerFactory.algorithm", "SunX509");
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Robolectric.setupContentProvider(FileProvider.class);
        // The user has accepted the permissions the app asks for.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startBackend();
    }

    private static synchronized void startBackend() {
        if (backend != null || listening()) {
            return;
        }
        try {
            backend = new ProcessBuilder("java", "-cp", System.getProperty("backend.classpath"),
                    "backend.BackendServer", "443", System.getProperty("backend.keystore"), "changeit",
                    System.getProperty("backend.seed")).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(backend.getInputStream()));
            for (String line; (line = out.readLine()) != null; ) {
                if (line.startsWith("BACKEND READY")) {
                    System.out.println("backend: " + line);
                    break;
                }
            }
            Thread log = new Thread(() -> out.lines().forEach(l -> {
                if (l.startsWith("RESET LINK ")) {
                    resetLink = l.substring(11);   // the mail a person would open
                }
                System.out.println("backend: " + l);
            }));
            log.setDaemon(true);
            log.start();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** The app's own API interface on the backend stand-in, for a test to read what the backend holds. */
    public static API backend() {
        return new Retrofit.Builder().baseUrl(XDropConstants.BASEURL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(API.class);
    }

    /** The link in the last password-reset mail the backend sent (its log line "RESET LINK ..."). */
    public static String lastResetLink() {
        return resetLink;
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until done holds (an answer from the backend has been handled). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The text of the TextView with this id in the activity, dialog or view. */
    public static String text(Object in, int id) {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's row whose view with this id shows the text, scrolled into view and laid out; null if none. */
    public static View row(RecyclerView list, int id, String shown) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (text(row, id).equals(shown)) return row;
        }
        return null;
    }

    /** The texts a person sees on the activity's screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
