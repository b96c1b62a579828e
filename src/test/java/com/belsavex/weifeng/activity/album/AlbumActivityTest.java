/*
 * Lays out four files under a fixed external storage root the way the shoot screen saves them,
 * then drives the album grid and the full-screen viewer: ordering, selection and deletion, share
 * and edit intents with FileProvider content URIs, and the details popup. setUp wipes the root,
 * points external storage at it and writes two images, a video and its cached thumbnail, with
 * modified times an hour apart. The grid lists the thumbnail in place of the video, and deleting
 * that entry removes both files, as the tests check. Dialogs are confirmed through their right
 * button, and the looper is idled after each click so the screen has updated before asserts.
 */
package com.belsavex.weifeng.activity.album;

import static com.belsavex.weifeng.Texts.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.belsavex.weifeng.R;
import com.geekwfcamera.album.view.AlbumGridView;
import com.geekwfcamera.album.view.AlbumViewPager;

import com.belsavex.weifeng.FakeGimbal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The album grid and the full-screen viewer over files laid out as the shoot screen saves them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    // One fixed root: FileProvider keeps the external-storage root of its first use.
    private static final File ROOT = new File("target/album-test/storage/emulated/0").getAbsoluteFile();
    /**
     * Modified at hours 0, 1, 1 and 2, so newest first reads img2, thumb (standing for the video),
     * img1.
     */
    private File img1, thumb, video, img2;

    @Before
    public void setUp() throws Exception {
        FakeGimbal.forgetFileProviderRoots();
        // Files from an earlier test would otherwise show up in the grid.
        delete(ROOT);
        ShadowEnvironment.setExternalStorageDirectory(ROOT.toPath());
        // 2048 bytes, shown later as 2.00KB.
        img1 = make("IMG_20240101100000.jpg", 0, 2048);
        thumb = make("cached/VID_20240101110000.jpg", 1, 100);
        video = make("WFVideo/VID_20240101110000.mp4", 1, 5000);
        img2 = make("IMG_20240101120000.jpg", 2, 100);
    }

    private static File make(String name, int hour, int size) throws IOException {
        File file = new File(ROOT, "DCIM/WF/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        // Each hour adds 3,600,000 ms to the base, so hour 0 is the base itself.
        file.setLastModified(1704103200000L + hour * 3600_000L);
        return file;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // Children go first so each directory is empty before its own delete; listFiles returns
        // null for a plain file or a missing path, which ends the recursion.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    private static List<Object> items(AlbumGridView grid) {
        List<Object> items = new ArrayList<>();
        // Grid items are file paths, compared below with getPath.
        for (int i = 0; i < grid.getCount(); i++) items.add(grid.getItemAtPosition(i));
        return items;
    }

    private static void tap(AlbumGridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        // The right button of the latest dialog confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_right_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gridShowsNewestFirstAndTapOpensTheItem() {
        AlbumActivity a = Robolectric.setupActivity(AlbumActivity.class);
        AlbumGridView grid = a.findViewById(R.id.albumview);
        // The video file itself is not listed, only its thumbnail.
        assertEquals(Arrays.asList(img2.getPath(), thumb.getPath(), img1.getPath()), items(grid));
        assertEquals(View.GONE, a.findViewById(R.id.empty_tv_album).getVisibility());

        tap(grid, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(thumb.getPath(), next.getStringExtra("path"));
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheSelectedFiles() {
        AlbumActivity a = Robolectric.setupActivity(AlbumActivity.class);
        AlbumGridView grid = a.findViewById(R.id.albumview);
        // Long press enters selection mode with nothing selected yet, so delete stays disabled.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.header_bar_select).getVisibility());
        assertFalse(a.findViewById(R.id.deletepic).isEnabled());
        // In selection mode a tap selects instead of opening, so nothing is started.
        tap(grid, 0);
        tap(grid, 1);
        assertEquals("2", text(a, R.id.header_bar_select_counter));
        assertNull(shadowOf(a).getNextStartedActivity());

        click(a, R.id.deletepic);
        confirm();
        assertTrue(img1.exists());
        // Deleting the thumbnail's entry takes the video along with it.
        assertFalse(img2.exists() || thumb.exists() || video.exists());
        assertEquals(Arrays.asList(img1.getPath()), items(grid));
        assertEquals(View.GONE, a.findViewById(R.id.header_bar_select).getVisibility());
        assertFalse(grid.getEditable());
    }

    @Test
    public void selectAllTogglesAndDeletingAllResetsTheCounter() {
        AlbumActivity a = Robolectric.setupActivity(AlbumActivity.class);
        AlbumGridView grid = a.findViewById(R.id.albumview);
        click(a, R.id.header_bar_enter_selection);
        click(a, R.id.select_all);
        assertEquals("3", text(a, R.id.header_bar_select_counter));
        assertEquals(a.getString(R.string.album_phoot_unselect_all), text(a, R.id.select_all));
        click(a, R.id.select_all);
        assertEquals("0", text(a, R.id.header_bar_select_counter));
        click(a, R.id.header_bar_leave_selection);
        assertEquals(View.VISIBLE, a.findViewById(R.id.header_bar_navi).getVisibility());
        assertFalse(grid.getEditable());

        click(a, R.id.header_bar_enter_selection);
        click(a, R.id.select_all);
        click(a, R.id.deletepic);
        confirm();
        assertEquals("0", text(a, R.id.header_bar_select_counter));
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_tv_album).getVisibility());
        // Only files directly in DCIM/WF are counted.
        assertEquals(0, new File(ROOT, "DCIM/WF").listFiles(File::isFile).length);
    }

    private AlbumItemActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumItemActivity.class).putExtra("path", file.getPath());
        return Robolectric.buildActivity(AlbumItemActivity.class, intent).setup().get();
    }

    /** The intent inside the next started chooser. */
    private static Intent chosen(AlbumItemActivity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Uri contentUri(File file) {
        // Cutting the root's length plus 9 drops the root and /DCIM/WF/, so a file in WFVideo maps
        // to wf/WFVideo/ plus its name.
        return Uri.parse("content://com.belsavex.general.fileprovider/wf/" + file.getPath().substring(ROOT.getPath().length() + 9));
    }

    @Test
    public void viewerSwipesTogglesBarsSharesAndEdits() {
        // With no path the viewer opens on the newest item, 1 of 3.
        AlbumItemActivity a = Robolectric.buildActivity(AlbumItemActivity.class).setup().get(); // no path: the newest first
        AlbumViewPager pager = a.findViewById(R.id.albumviewpager);
        assertEquals("1/3", text(a, R.id.header_bar_photo_count));

        // Each page is tagged with its path; one tap hides both bars and a second shows them
        // again.
        pager.findViewWithTag(img2.getPath()).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.album_item_header_bar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.album_item_bottom_bar).getVisibility());
        pager.findViewWithTag(img2.getPath()).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.album_item_bottom_bar).getVisibility());

        click(a, R.id.media_share);
        Intent share = chosen(a);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(contentUri(img2), share.getParcelableExtra(Intent.EXTRA_STREAM));
        click(a, R.id.editor_media);
        Intent edit = chosen(a);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(contentUri(img2), edit.getData());
        assertTrue((edit.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Page 1 stands for the video: sharing sends the mp4 and its URI, not the thumbnail.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("2/3", text(a, R.id.header_bar_photo_count));
        click(a, R.id.media_share);
        share = chosen(a);
        assertEquals("video/mp4", share.getType());
        assertEquals(contentUri(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Edit on a video starts a player view instead of an edit chooser.
        click(a, R.id.editor_media);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(contentUri(video), play.getData());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // With activity checking on, a start that nothing can handle fails, and the screen shows
        // file_open_error.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no video player
        click(a, R.id.editor_media);
        assertEquals(a.getString(R.string.file_open_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingMovesOnAndTheActionsFollowTheShownItem() {
        AlbumItemActivity a = open(thumb);
        assertEquals("2/3", text(a, R.id.header_bar_photo_count));
        click(a, R.id.deletepic);
        confirm();
        assertFalse(thumb.exists() || video.exists());
        // After the delete the viewer moves to img1, now second of two.
        assertEquals("2/2", text(a, R.id.header_bar_photo_count));

        click(a, R.id.media_share);
        assertEquals(contentUri(img1), chosen(a).getParcelableExtra(Intent.EXTRA_STREAM));

        click(a, R.id.picture_detail);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View details = popup.getContentView();
        assertEquals("IMG_20240101100000.jpg", text(details, R.id.media_title_names));
        assertEquals("2024-01-01-10:00:00", text(details, R.id.file_date_detail));
        // 2048 bytes divided by 1024 gives 2.00KB.
        assertEquals("2.00KB", text(details, R.id.file_size));
        // The path is shown relative to the storage root.
        assertEquals("/DCIM/WF/IMG_20240101100000.jpg", text(details, R.id.storage_path));
        details.findViewById(R.id.enter_file_dir).performClick();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a).getNextStartedActivity().getData());
        details.findViewById(R.id.close_filedetail_info).performClick();
        assertFalse(popup.isShowing());
    }
}
