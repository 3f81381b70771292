/*
 * Runs the app's baby album flows end to end under Robolectric, against the StandIn application
 * and server, and reads the results back from the server's shared state, such as its "albums" and
 * "uploads" maps. No activity starts by itself. A test waits for the next started intent, follows
 * it, and hands each result back to the caller with receiveResult, so every step between screens
 * is a peek or follow plus a delivered result. Small helpers write JPEG fixtures, force
 * RecyclerViews through a layout pass, and walk view trees to find or click views. Other helpers
 * answer for the gallery picker and the camera.
 */
package com.zallemex.story;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.babyalbums.controller.BabyAlbumMadeSuccessfulActivity;
import com.zallemex.story.babyalbums.controller.EditImageActivity;
import com.zallemex.story.babyalbums.controller.PreviewActivity;
import com.zallemex.story.babyalbums.controller.TemplateChooseActivity;
import com.zallemex.story.babyalbums.model.AlbumTemplate;
import com.zallemex.story.babyalbums.model.BabyAlbum;
import com.zallemex.story.babyalbums.request.SaveAlbumRequest;
import com.zallemex.story.babyalbums.request.TemplateListRequest;
import com.zallemex.story.babyalbums.util.AlbumSettings;
import com.zallemex.story.babyalbums.util.JpegCompressor;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.vendor.pictureviewer.ui.PictureViewerActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Baby albums, photo picking, the picture viewer and image compression, as the app runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG decoding: the preview reads each photo's MIME type
public class AlbumTest {

    /**
     * Each test starts signed out and with an empty queue of started activities, so a later peek
     * or await sees only the intents this test caused.
     */
    @Before
    public void setUp() {
        StandIn.server();
        ConfigManager.getInstance().logout();
        shadowOf(StandIn.app()).clearNextStartedActivities();
    }

    /** A small JPEG in the app's files dir, as a camera or gallery pick leaves one. */
    private static File photo(String name, int width, int height, int color) throws Exception {
        // A single flat colour keeps the fixture small. Later checks look only at its pixel size,
        // for example 200 wide for a.jpg.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(StandIn.app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * A RecyclerView binds no child views until it is measured and laid out, so getChildAt would
     * return null without this pass. The exact 1080x4000 specs give a tall area, so several rows
     * are bound at once.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void anAlbumOfTwoPhotosIsUploadedSavedAndListed() throws Exception {
        StandIn.signIn("13800100001");
        // The two fixtures differ in width, 200 against 150, so the upload check at the end can
        // tell which stored picture came from which pick.
        File a = photo("a.jpg", 200, 150, Color.RED);
        File b = photo("b.jpg", 150, 200, Color.BLUE);

        // The chooser is opened with no extras and request code 0. Once more than one template is
        // listed, row 1 is tapped, and that leads to the preview.
        StoryNavigator.getInstance().openBabyAlbumTemplate(StandIn.app(), null, 0);
        Activity choose = StandIn.awaitStartedActivity(2000);
        assertTrue(choose instanceof TemplateChooseActivity);
        RecyclerView templates = choose.findViewById(R.id.recycler_view);
        assertTrue(StandIn.settleUntil(10000, () -> templates.getAdapter() != null && templates.getAdapter().getItemCount() > 1));
        laidOut(templates).getChildAt(1).performClick();
        Activity preview = StandIn.awaitStartedActivity(2000);
        assertTrue(preview instanceof PreviewActivity);
        StandIn.settle(500);

        // Add photos: the source menu, the gallery, and the picker's answer.
        preview.findViewById(R.id.v_edit_image).performClick();
        // The add-photo click opens a source dialog. Clicking its gallery entry lets pick answer
        // with a then b, in that order.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        pick(preview, a, b);
        // The preview starts the editor after the picker's answer. Its intent is peeked before it
        // is followed, so the same intent can go back to the preview with the editor's result.
        StandIn.settleUntil(2000, () -> shadowOf(StandIn.app()).peekNextStartedActivity() != null);
        Intent toEdit = shadowOf(StandIn.app()).peekNextStartedActivity();
        Activity edit = StandIn.followStartedActivity();
        assertTrue(edit instanceof EditImageActivity);
        edit.findViewById(R.id.v_complete).performClick();
        // Robolectric passes no finished activity's result to its caller, so the editor's result
        // code and intent are delivered to the preview by hand.
        shadowOf(preview).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        StandIn.settle(300);
        // The template page asks for the photos by localhost URLs; the WebView client serves compressed copies.
        android.webkit.WebView web = find(preview.getWindow().getDecorView(), android.webkit.WebView.class);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The first request carries a size query and is polled until the compressed copy is
        // served. The second has no query and must still come back as image/jpeg.
        assertTrue(StandIn.settleUntil(5000, () -> client.shouldInterceptRequest(web, "http://localhost/image" + a.getPath() + "?200x150") != null));
        assertEquals("image/jpeg", client.shouldInterceptRequest(web, "http://localhost/image" + b.getPath()).getMimeType());
        // A path into the app's database folder is expected to get no response, even with a .jpg
        // ending.
        assertNull(client.shouldInterceptRequest(web, "http://localhost/image" + StandIn.app().getDatabasePath("x").getPath() + ".jpg"));

        // Saving asks for a name in a dialog. Confirming it must lead to the success screen, which
        // is awaited for up to 20 s.
        preview.findViewById(R.id.v_save).performClick();
        View nameDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findEdit(nameDialog).setText("宝宝的第一年");
        assertTrue(clickText(nameDialog, "确定"));
        Activity done = StandIn.awaitStartedActivity(20000);
        assertTrue(done instanceof BabyAlbumMadeSuccessfulActivity);

        JSONObject saved = null;
        // The album is found by name among all saved albums. If none matches, saved stays null and
        // the next line fails with a NullPointerException.
        for (JSONObject album : albums().values()) if ("宝宝的第一年".equals(album.optString("name"))) saved = album;
        JSONArray pics = saved.getJSONArray("pics");
        assertEquals(2, pics.length());
        Map<String, byte[]> uploads = StandIn.server().state("uploads", HashMap::new);
        // Each picture URL's path is a key in the uploads map. Decoding only the bounds of the
        // stored bytes gives the width: 200 for the first (a.jpg) and 150 for the second (b.jpg),
        // so both order and content are checked.
        for (int i = 0; i < 2; i++) {
            String path = Uri.parse(pics.getString(i)).getPath();
            assertTrue(path, uploads.containsKey(path));
            android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeByteArray(uploads.get(path), 0, uploads.get(path).length, size);
            assertEquals(i == 0 ? 200 : 150, size.outWidth);
        }

        // The list is opened from the success screen and must come to show the new album's name
        // once its rows are laid out.
        StoryNavigator.getInstance().openBabyAlbumList(done, null);
        Activity mine = StandIn.awaitStartedActivity(2000);
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        assertTrue(StandIn.settleUntil(10000, () -> StandIn.texts(laidOut(list)).contains("宝宝的第一年")));
    }

    /** Saves an album of these pictures through the app's own request, as the album maker does. */
    private static BabyAlbum saveAlbum(String name, String... pics) {
        // Builds the album without the UI: a new album info, the first template, the name and the
        // picture URLs. SaveAlbumRequest is then run through StandIn.load and must end with 100.
        // The same object is returned, so a caller can look up its id in the server's albums map.
        BabyAlbum album = AlbumSettings.createAlbumInfo();
        AlbumTemplate template = firstTemplate();
        album.setTemplate(template);
        album.setName(name);
        album.setPics(new ArrayList<>(Arrays.asList(pics)));
        assertEquals(100, StandIn.load(new SaveAlbumRequest(album)::loadData));
        return album;
    }

    private static AlbumTemplate firstTemplate() {
        // Loads the template list and returns its first entry. An empty list throws
        // IndexOutOfBoundsException.
        TemplateListRequest templates = new TemplateListRequest();
        assertEquals(100, StandIn.load(templates::loadData));
        return templates.getTemplates().get(0);
    }

    @Test
    public void myAlbumsDeletesAnAlbumOnTheServer() {
        StandIn.signIn("13800100002");
        // The album is saved through the request, not the screens, so the list only has to show it
        // and delete it.
        BabyAlbum album = saveAlbum("周岁照", "http://res.story-server.example/img/pink.png");
        StoryNavigator.getInstance().openBabyAlbumList(StandIn.app(), null);
        Activity mine = StandIn.awaitStartedActivity(2000);
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        assertTrue(StandIn.settleUntil(10000, () -> StandIn.texts(laidOut(list)).contains("周岁照")));
        // Row 0 is expected to be the new album. Its delete button opens a confirm dialog. After
        // confirming, the server map must lose the album's id, and the list must stop showing its
        // name.
        laidOut(list).getChildAt(0).findViewById(R.id.v_album_delete).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertTrue(StandIn.settleUntil(10000, () -> !albums().containsKey(album.getId())));
        assertTrue(StandIn.settleUntil(2000, () -> !StandIn.texts(laidOut(list)).contains("周岁照")));
    }

    @Test
    public void theViewerOpensOnTheTappedPhotoAndPagesToTheNext() throws Exception {
        // Two fixtures with swapped orientations, 120x90 and 90x120.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo("v1.jpg", 120, 90, Color.GREEN).getPath(),
                photo("v2.jpg", 90, 120, Color.YELLOW).getPath()));
        Activity edit = openEditor(paths);
        // Tapping the first thumbnail in the editor opens the viewer on it, shown as 1 / 2. Moving
        // the pager to item 1 must change the counter to 2 / 2.
        laidOut((RecyclerView) edit.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Activity viewer = StandIn.awaitStartedActivity(2000);
        assertTrue(viewer instanceof PictureViewerActivity);
        StandIn.settle(300);
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.vp_viewer);
        assertTrue(StandIn.texts(viewer.getWindow().getDecorView()).contains("1 / 2"));
        pager.setCurrentItem(1);
        StandIn.settle(300);
        assertTrue(StandIn.texts(viewer.getWindow().getDecorView()).contains("2 / 2"));
    }

    private static Activity openEditor(ArrayList<String> paths) {
        // Passes the paths under the editor's extra key, signs in, and opens the editor with
        // request code 11. Callers get the started EditImageActivity, not yet laid out.
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putStringArrayList("intent.extra.baby.album.image.paths", paths);
        StandIn.signIn("13800100003");
        StoryNavigator.getInstance().openBabyAlbumEditImage(StandIn.app(), bundle, 11);
        Activity edit = StandIn.awaitStartedActivity(2000);
        assertTrue(edit instanceof EditImageActivity);
        return edit;
    }

    /** A phone with a camera app, and its public Pictures folder on mounted external storage. */
    private static void cameraPhone() {
        // Registering an activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category lets
        // the app's capture intent resolve.
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Shoot");
        shadowOf(StandIn.app().getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter shoot = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(StandIn.app().getPackageManager()).addIntentFilterForActivity(camera, shoot);
        // The public Pictures folder is pointed at external storage, and that storage is reported
        // mounted, so the app can create the file the camera writes into.
        File storage = android.os.Environment.getExternalStorageDirectory();
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(storage, android.os.Environment.MEDIA_MOUNTED);
        // FileProvider keeps each authority's roots in a static cache, which outlives the test
        // whose storage folder it holds; a process starts with it empty.
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of leaving an earlier test's roots in the
            // cache.
            throw new AssertionError(e);
        }
    }

    /** The camera that the host started writes an 80x60 shot where its EXTRA_OUTPUT URI points, and answers OK. */
    private static void shoot(Activity host) throws Exception {
        // Waits for the capture intent and takes it off the queue. It must carry an output URI of
        // the app's FileProvider authority.
        StandIn.settleUntil(2000, () -> shadowOf(StandIn.app()).peekNextStartedActivity() != null);
        Intent capture = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zallemex.story.fileprovider", output.getAuthority());
        // The shot is 80x60, wider than tall, so a square crop and the width checks can tell it
        // from the fixtures.
        Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.MAGENTA);
        try (java.io.OutputStream out = host.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the host has to read the picture from the URI it
        // supplied.
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);
        StandIn.settle(100);
    }

    private static int width(String path) {
        // Reads only the image header. BitmapFactory leaves outWidth at -1 when the file can't be
        // decoded, so a missing file fails the width check instead of throwing.
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, size);
        return size.outWidth;
    }

    @Test
    public void aCameraPhotoJoinsTheAlbumEditor() throws Exception {
        cameraPhone();
        StandIn.signIn("13800150001");
        android.os.Bundle bundle = new android.os.Bundle();
        // The editor starts with one 60x40 photo. The camera shot joins as the second item, so
        // index 1 of the finished result must be the 80-wide shot.
        bundle.putStringArrayList("intent.extra.baby.album.image.paths", new ArrayList<>(Arrays.asList(photo("c1.jpg", 60, 40, Color.RED).getPath())));
        StoryNavigator.getInstance().openBabyAlbumEditImage(StandIn.app(), bundle, 11);
        Activity edit = StandIn.awaitStartedActivity(2000);

        edit.findViewById(R.id.v_add_image).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        shoot(edit);
        assertEquals(2, laidOut((RecyclerView) edit.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        edit.findViewById(R.id.v_complete).performClick();
        assertEquals(80, width(shadowOf(edit).getResultIntent().getStringArrayListExtra("selected.image.paths").get(1)));
    }

    @Test
    public void anAvatarShotIsCroppedSquareAndALaterBackedOutPickOpensNoCamera() throws Exception {
        cameraPhone();
        StandIn.signIn("13800150002");
        StoryNavigator.getInstance().openEditInfo(StandIn.app(), null);
        Activity edit = StandIn.awaitStartedActivity(2000);
        edit.findViewById(R.id.view_header_image).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        shoot(edit);
        // The crop screen is followed and its result delivered back by hand. The user's head image
        // URL must come to end in crop.jpg. The bytes stored under its path must decode 60 wide,
        // the shorter side of the 80x60 shot.
        Intent toCrop = shadowOf(StandIn.app()).peekNextStartedActivity();
        Activity crop = StandIn.followStartedActivity();
        assertTrue(crop instanceof com.zhihu.matisse.ui.CustomCropActivity);
        shadowOf(edit).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(StandIn.settleUntil(10000, () -> ConfigManager.getInstance().getCurrentUser().getHeadImageUrl().endsWith("crop.jpg")));
        byte[] avatar = StandIn.server().<Map<String, byte[]>>state("uploads", HashMap::new)
                .get(Uri.parse(ConfigManager.getInstance().getCurrentUser().getHeadImageUrl()).getPath());
        assertEquals(60, android.graphics.BitmapFactory.decodeByteArray(avatar, 0, avatar.length).getWidth());

        // The crop is done: backing out of a later gallery pick ends the pick, with no camera.
        edit.findViewById(R.id.view_header_image).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        StandIn.settleUntil(2000, () -> shadowOf(StandIn.app()).peekNextStartedActivity() != null);
        // The picker's intent is taken off the queue and answered with RESULT_CANCELED and no
        // data. The queue must then stay empty, so no camera or other screen follows.
        shadowOf(edit).receiveResult(shadowOf(StandIn.app()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        StandIn.settle(100);
        assertNull(shadowOf(StandIn.app()).peekNextStartedActivity());
    }

    @Test
    public void anAlbumTakesAtMostFifteenPhotos() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        // Thirteen photos leave room for two more: 15 - 13 = 2 is the picker's
        // EXTRA_MAX_SELECTABLE.
        for (int i = 0; i < 13; i++) paths.add(photo("m" + i + ".jpg", 40, 30, Color.CYAN).getPath());
        Activity edit = openEditor(paths);
        edit.findViewById(R.id.v_add_image).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        assertTrue(StandIn.settleUntil(2000, () -> shadowOf(StandIn.app()).peekNextStartedActivity() != null));
        assertEquals(2, shadowOf(StandIn.app()).getNextStartedActivity().getIntExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, 0));

        // Repeating two paths brings the list to 15, so the duplicates count toward the limit.
        paths.add(paths.get(0));
        paths.add(paths.get(1));
        Activity full = openEditor(paths);
        // The latest dialog is remembered, so the test can check that the add button opens no
        // newer one and only shows the max toast formatted with 15.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        full.findViewById(R.id.v_add_image).performClick();
        StandIn.settle(300);
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(full.getString(R.string.image_selected_max_tip, 15), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAlbumNameIsCutAtTenCharactersAndFallsBackToTheTemplateName() {
        StandIn.signIn("13800100004");
        // The album goes straight to the preview as a parcelable extra, built from the first
        // template and one picture URL, and the chooser is skipped.
        BabyAlbum album = AlbumSettings.createAlbumInfo();
        AlbumTemplate template = firstTemplate();
        album.setTemplate(template);
        album.setPics(new ArrayList<>(Arrays.asList("http://res.story-server.example/img/green.png")));
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putParcelable("intent.extra.baby.album.model", album);
        StoryNavigator.getInstance().openBabyAlbumPreview(StandIn.app(), bundle, 0);
        Activity preview = StandIn.awaitStartedActivity(2000);
        preview.findViewById(R.id.v_save).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText name = findEdit(dialog);
        // Eleven characters typed, ten kept, so the name field cuts input at ten.
        name.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", name.getText().toString());
        // The dialog accepts a name of only spaces. The saved album must then carry its template's
        // name, read from tplInfo.template.name in the server's copy.
        name.setText("  ");
        assertTrue(clickText(dialog, "确定"));
        assertTrue(StandIn.settleUntil(10000, () -> {
            // Any saved album whose name equals its template's name passes. An album without
            // tplInfo would make the chained optJSONObject return null and throw.
            for (JSONObject a : albums().values()) {
                if (a.optString("name").equals(a.optJSONObject("tplInfo").optJSONObject("template").optString("name"))) return true;
            }
            return false;
        }));
    }

    @Test
    public void photosAreCompressedOnlyAboveFiftyKilobytes() throws Exception {
        // The flat 300x200 fixture is small. The 1600x1200 noise, seeded with 7 so every run is
        // the same and saved at quality 95, compresses poorly, and the assertion confirms it
        // exceeds 50 KiB.
        File small = photo("small.jpg", 300, 200, Color.RED);
        Bitmap noise = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(7);
        for (int y = 0; y < 1200; y++) for (int x = 0; x < 1600; x++) noise.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
        File big = new File(StandIn.app().getFilesDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        assertTrue(big.length() > 50 * 1024);
        JpegCompressor compressor = new JpegCompressor(StandIn.app());
        // Below the threshold the compressor returns a File equal to the input. Above it, the
        // result is scaled from 1600x1200 to 800x600, half on each side, and is smaller on disk.
        assertEquals(small, compressor.getCompressedFile(small.getPath()));
        File out = compressor.getCompressedFile(big.getPath());
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(out.getPath(), size);
        assertEquals(800, size.outWidth);
        assertEquals(600, size.outHeight);
        assertTrue(out.length() < big.length());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first, parent before children, and returns the first view of the type or
        // null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Map<String, JSONObject> albums() {
        // The server's saved albums, keyed by album id as the delete test reads them. The map is
        // created empty when the server has none yet.
        return StandIn.server().state("albums", HashMap::new);
    }

    /** Picks these files in the gallery that the picker opened for this activity, and hands its answer back. */
    private static void pick(Activity host, File... files) {
        // The picker's own intent is kept to answer the host later. Following it starts the
        // picker, whose first started intent is the gallery request.
        StandIn.settleUntil(2000, () -> shadowOf(StandIn.app()).peekNextStartedActivity() != null);
        Intent toPicker = shadowOf(StandIn.app()).peekNextStartedActivity();
        Activity picker = StandIn.followStartedActivity();
        Intent toGallery = shadowOf(picker).getNextStartedActivity();
        // The chosen files travel as ClipData items: the first in the raw-URI clip, the rest added
        // in order, as a multi-select gallery returns them. An empty files array throws here.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        // The picker gets the gallery's answer first, then its own result is delivered to the
        // host, since Robolectric passes neither.
        shadowOf(picker).receiveResult(toGallery, Activity.RESULT_OK, chosen);
        shadowOf(host).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static EditText findEdit(View root) {
        // Returns the first EditText in depth-first order, or null.
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) root).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static boolean clickText(View root, String text) {
        // Matches a TextView whose text equals the argument exactly, then climbs to the nearest
        // clickable ancestor, so a label inside a clickable row clicks the row. If nothing up to
        // the root is clickable, performClick on the top view decides the answer. A false answer
        // lets the search go on among the remaining siblings.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            View v = root;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.performClick();
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
