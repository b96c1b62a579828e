/*
 * Drives the About screen, the instruction book and the manual download screen through Robolectric
 * the way a user reaches them, checking shown text, the next started intent and the product config
 * extra carried from screen to screen. start builds and fully sets up each activity and records
 * its controller, so tearDown can wind every one down. serve runs a local HTTP server that sends
 * half the manual and then blocks on a latch, so the download test can see progress stuck at 50%
 * before letting the rest through. waitFor polls with the main looper idled, because the download
 * finishes on another thread and posts its results back to the main thread.
 */
package com.belsavex.weifeng.activity;

import static com.belsavex.weifeng.Texts.text;
import static com.belsavex.weifeng.Texts.toastText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsavex.weifeng.FakeGimbal;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.utils.WFAppPreference;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** About, the instruction book and the electronic manual, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndManualTest {
    /**
     * Every activity opened through start is kept here so tearDown can take it through pause, stop
     * and destroy; an activity left running would carry into the next test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Stays null unless serve binds a port, so tearDown stops a server only in tests that started
     * one.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        // A delay of 0 closes at once, freeing port 8080 for the bind loop in the next test's
        // serve.
        if (server != null) server.stop(0);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass replaces any component on the intent with the requested type, so callers pass
        // only extras; setup runs the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks done first, then the 10 s deadline, then idles the main looper and sleeps 10 ms,
        // so callbacks posted from the download thread get a chance to run between checks.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensEachRowWithTheProduct() {
        // Each row below must pass 310 on to the screen it opens.
        VersionAboutActivity about = start(VersionAboutActivity.class, new Intent().putExtra("selected_product_config", 310));
        assertEquals("About", text(about, R.id.app_toolbar_title_tv));
        assertEquals("V1.0.0", text(about, R.id.current_version_about_tv));
        int[] rows = {R.id.app_and_gimbal_instruction_rel, R.id.instruction_book_electric, R.id.about_protocol_policy_rl};
        Class<?>[] screens = {InstructionBookActivity.class, DownloadActivity.class, UserProtocolAndPolicyActivity.class};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass of the loop
            // sees only the activity started by its own click.
            Intent next = shadowOf(about).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(310, next.getIntExtra("selected_product_config", -1));
            // Lets work posted by the click finish before the next row is clicked.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void onlyASingleConnectedProductReplacesTheIncomingOne() {
        // Only 710 is flagged as connected, so the screen replaces the incoming 300 with 710.
        WFAppPreference.saveBoolean(RuntimeEnvironment.getApplication(), "isConnectedWi710_config", true);
        VersionAboutActivity about = start(VersionAboutActivity.class, new Intent().putExtra("selected_product_config", 300));
        assertEquals(710, about.getIntent().getIntExtra("selected_product_config", -1));

        // With both 710 and 300 flagged, no single product is connected, so the incoming 310 is
        // kept.
        WFAppPreference.saveBoolean(RuntimeEnvironment.getApplication(), "isConnectedWi300_config", true);
        about = start(VersionAboutActivity.class, new Intent().putExtra("selected_product_config", 310));
        assertEquals(310, about.getIntent().getIntExtra("selected_product_config", -1));
    }

    @Test
    public void instructionBookOpensOnTheProductAndSwitchesWithTheSpinner() {
        InstructionBookActivity book = start(InstructionBookActivity.class, new Intent().putExtra("selected_product_config", 710));
        ShadowLooper.idleMainLooper();
        Spinner spinner = book.findViewById(R.id.product_list_sp);
        FrameLayout frame = book.findViewById(R.id.frameLayout);
        // The spinner lists three products in this order, so 710 sits at position 2.
        assertEquals(Arrays.asList("Gimbal 300", "Gimbal 310", "Gimbal 710"), Arrays.asList(
                spinner.getAdapter().getItem(0), spinner.getAdapter().getItem(1), spinner.getAdapter().getItem(2)));
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals("Gimbal 710", text(book, R.id.appToolBar_title_tv));
        assertEquals(book.getString(R.string.instruction_710), ((TextView) frame.getChildAt(0)).getText().toString());

        // The selection listener runs on the looper, so the title and page change only after the
        // idle.
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Gimbal 310", text(book, R.id.appToolBar_title_tv));
        // Exactly one child: the 310 page replaces the 710 page rather than stacking on top of it.
        assertEquals(1, frame.getChildCount());
        assertEquals(book.getString(R.string.instruction_310), ((TextView) frame.getChildAt(0)).getText().toString());
    }

    @Test
    public void instructionBookOpensOnTheFirstProductForAnUnmappedOne() {
        // 320 has no spinner entry, so the book falls back to position 0.
        InstructionBookActivity book = start(InstructionBookActivity.class, new Intent().putExtra("selected_product_config", 320));
        ShadowLooper.idleMainLooper();
        assertEquals("Gimbal 300", text(book, R.id.appToolBar_title_tv));
    }

    /** Serves the manual on the base URL's port, 8080; waits while another run holds it. */
    private void serve(String path, byte[] body, CountDownLatch halfway) throws Exception {
        // Retries every 200 ms while another run holds the port (BindException) and fails once 30
        // s have passed; the loop ends as soon as server is set.
        for (long end = System.currentTimeMillis() + 30000; server == null; ) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
            } catch (BindException e) {
                assertTrue("port 8080 busy", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        }
        // The response declares the full length, writes the first half (2000 of 4000 bytes),
        // flushes so the client sees those bytes, then waits on the latch before writing the rest;
        // the second write takes length minus half, so an odd length such as 5 splits into 2 and 3
        // with no byte lost.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, body.length / 2);
                out.flush();
                halfway.await();
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (InterruptedException e) {
                // HttpHandler.handle may throw only IOException, so the interrupt is wrapped.
                throw new IOException(e);
            }
        });
        server.start();
    }

    @Test
    public void manualDownloadsWithProgressAndGoesToAViewer() throws Exception {
        FakeGimbal.forgetFileProviderRoots();
        // 4000 bytes split by the server into two halves of 2000, so the pause shows as exactly
        // 50%.
        byte[] manual = new byte[4000];
        Arrays.fill(manual, (byte) '%');
        CountDownLatch halfway = new CountDownLatch(1);
        serve("/manual_710.pdf", manual, halfway);
        DownloadActivity download = start(DownloadActivity.class, new Intent().putExtra("selected_product_config", 710));
        ProgressBar bar = download.findViewById(R.id.download_progress_bar);
        waitFor(() -> bar.getProgress() == 50);
        assertEquals("Downloading the Gimbal 710 manual: 50%", text(download, R.id.download_status_tv));
        // No viewer is started while the file is incomplete.
        assertNull(shadowOf(download).getNextStartedActivity());

        halfway.countDown();
        // peek leaves the intent queued so it can be read below.
        waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);
        assertEquals(100, bar.getProgress());
        assertEquals("Manual downloaded", text(download, R.id.download_status_tv));
        Intent view = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The provider path maps the manuals folder under the files directory.
        assertEquals("content://com.belsavex.general.fileprovider/manuals/manual_710.pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(manual, Files.readAllBytes(new File(download.getFilesDir(), "manuals/manual_710.pdf").toPath()));
    }

    @Test
    public void manualDownloadReportsTheFailureWhenNothingIsServed() throws Exception {
        // No product extra and no server, so the connection fails.
        DownloadActivity download = start(DownloadActivity.class, new Intent());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String failed = download.getString(R.string.manual_download_failed);
        assertEquals(failed, text(download, R.id.download_status_tv));
        assertEquals(failed, toastText());
        assertNull(shadowOf(download).getNextStartedActivity());
        // No partial file is left under the name the screen uses when no product is given.
        assertFalse(new File(download.getFilesDir(), "manuals/manual_300.pdf").exists());
    }
}
