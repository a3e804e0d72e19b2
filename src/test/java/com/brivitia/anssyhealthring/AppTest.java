/*
 * Gives every Robolectric test in the app a shared base. It provides a stub HTTP server started
 * once per JVM on the port of the app's server_url, and a freshly reset simulated ring before each
 * test. It also provides helpers that run the main looper, read views, follow started activities
 * and talk to the server as another client would. startServerAndRing runs before every test, so
 * context and ring are ready in test bodies. logIn both creates a server-side user and writes the
 * preferences the app reads, so it must run before the screens that need a user are built.
 */
package com.brivitia.anssyhealthring;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrenor.njjsdk.manger.SimulatedRing;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

/** Base of the app's tests: the server replacement on this machine, a fresh simulated ring, helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Counter for test mobile numbers, seeded from the clock so that separate runs start at
     * different numbers. Each newMobile call increments it, so numbers in one JVM never repeat.
     */
    private static final AtomicInteger MOBILES = new AtomicInteger((int) (System.currentTimeMillis() % 100000));
    protected Context context;
    protected SimulatedRing ring;

    @Before
    public void startServerAndRing() {
        context = RuntimeEnvironment.getApplication();
        // One server for the whole JVM: Robolectric may load this class again in another sandbox, so its code
        // lookup is kept as a plain Function where every sandbox finds it.
        if (System.getProperties().get("stubserver.codes") == null) {
            // The port comes from the app's own server_url, so the app's requests land on this
            // server without any change to the app.
            StubServer server = StubServer.start(Uri.parse(context.getString(R.string.server_url)).getPort());
            // The lookup is stored as a java.util.function.Function, a JDK type, so a test class
            // loaded in another sandbox can still cast it and call it.
            System.getProperties().put("stubserver.codes", (Function<String, String>) server::codeSentTo);
        }
        // A reset ring per test keeps state such as connection, alarms and notifications from
        // carrying over between tests.
        ring = SimulatedRing.reset();
    }

    /** Runs the main looper until the condition holds, for at most 10 s of real time (network answers). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets callbacks already posted by network threads run before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition has failed, so a condition that
            // holds at once never times out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeping in real time gives background threads a chance to post their answers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row at {@code pos} of a list, bound as the list would bind it. */
    protected static View row(RecyclerView list, int pos) {
        // A new holder is created and bound on each call, detached from the list, so the returned
        // view reflects the adapter's current data and listeners. Two calls for one position give
        // two different views.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(pos));
        adapter.bindViewHolder(holder, pos);
        return holder.itemView;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id), 0);
    }

    /** The text of the view with this id inside {@code view} (0: the view itself). */
    protected static String text(View view, int id) {
        // Throws ClassCastException when the found view is not a TextView.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    /** Opens the screen that {@code from} started last of the given class, with its intent, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent;
        do {
            // Started intents are consumed in order. Those for other screens, or without a
            // component, are skipped and cannot be found by later next calls.
            intent = shadowOf(from).getNextStartedActivity();
            assertTrue(screen.getSimpleName() + " not started", intent != null);
        } while (intent.getComponent() == null || !screen.getName().equals(intent.getComponent().getClassName()));
        // setup takes the screen through create, start and resume with the chosen intent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Calls the server directly, as a second client would, and returns its answer. */
    protected JsonObject call(String pathAndQuery) throws Exception {
        // Every call is a POST with an empty body, and all parameters travel in the query string.
        Request request = new Request.Builder().url(context.getString(R.string.server_url) + pathAndQuery)
                .post(RequestBody.create(null, new byte[0])).build();
        // try-with-resources closes the response after its body has been read and parsed as a JSON
        // object.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The text-message code that the server last sent to this mobile. */
    @SuppressWarnings("unchecked")
    protected static String codeSentTo(String mobile) {
        return ((Function<String, String>) System.getProperties().get("stubserver.codes")).apply(mobile);
    }

    protected static String newMobile() {
        // A counter value of 4217 gives "13900004217": 139 followed by eight zero-padded digits,
        // eleven characters in all.
        return "139" + String.format("%08d", MOBILES.incrementAndGet());
    }

    /** Registers a new user on the server and keeps it as the logged-in user; returns its id. */
    protected int logIn() throws Exception {
        String mobile = newMobile();
        // The new user's id is read from data.id of the register answer.
        int id = call("login/register?mobile=" + mobile + "&password=123456&platform=1")
                .getAsJsonObject("data").get("id").getAsInt();
        // These three preferences make the app start as this user, already logged in.
        SharedPreferenceUtils.saveInt(context, "userId", id);
        SharedPreferenceUtils.saveString(context, "phone", mobile);
        SharedPreferenceUtils.saveBoolean(context, "autoLogin", true);
        return id;
    }
}
