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
import com.zallemex.story.manager.router.StoryNavigator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Baby albums, photo picking, the picture viewer and image compression, as the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Before
    public void setUp() {
        StandIn.server();
        ConfigManager.getInstance().logout();
        shadowOf(StandIn.app()).clearNextStartedActivities();
    }

    /** A small JPEG in the app's files dir, as a camera or gallery pick leaves one. */
    private static File photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(StandIn.app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void anAlbumOfTwoPhotosIsUploadedSavedAndListed() throws Exception {
        StandIn.signIn("13800100001");
        File a = photo("a.jpg", 200, 150, Color.RED);
        File b = photo("b.jpg", 150, 200, Color.BLUE);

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
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        pick(preview, a, b);
        StandIn.settleUntil(2000, () -> shadowOf(StandIn.app()).peekNextStartedActivity() != null);
        Intent toEdit = shadowOf(StandIn.app()).peekNextStartedActivity();
        Activity edit = StandIn.followStartedActivity();
        assertTrue(edit instanceof EditImageActivity);
        edit.findViewById(R.id.v_complete).performClick();
        shadowOf(preview).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        StandIn.settle(300);

        preview.findViewById(R.id.v_save).performClick();
        View nameDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findEdit(nameDialog).setText("宝宝的第一年");
        assertTrue(clickText(nameDialog, "确定"));
        Activity done = StandIn.awaitStartedActivity(20000);
        assertTrue(done instanceof BabyAlbumMadeSuccessfulActivity);

        JSONObject saved = albums().values().iterator().next();
        assertEquals("宝宝的第一年", saved.getString("name"));
        JSONArray pics = saved.getJSONArray("pics");
        assertEquals(2, pics.length());
        Map<String, byte[]> uploads = StandIn.server().state("uploads", HashMap::new);
        for (int i = 0; i < 2; i++) {
            String path = Uri.parse(pics.getString(i)).getPath();
            assertTrue(path, uploads.containsKey(path));
            android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeByteArray(uploads.get(path), 0, uploads.get(path).length, size);
            assertEquals(i == 0 ? 200 : 150, size.outWidth);
        }

        StoryNavigator.getInstance().openBabyAlbumList(done, null);
        Activity mine = StandIn.awaitStartedActivity(2000);
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        assertTrue(StandIn.settleUntil(10000, () -> StandIn.texts(laidOut(list)).contains("宝宝的第一年")));
    }

    private static Map<String, JSONObject> albums() {
        return StandIn.server().state("albums", HashMap::new);
    }

    /** Picks these files in the gallery that the picker opened for this activity, and hands its answer back. */
    private static void pick(Activity host, File... files) {
        StandIn.settleUntil(2000, () -> shadowOf(StandIn.app()).peekNextStartedActivity() != null);
        Intent toPicker = shadowOf(StandIn.app()).peekNextStartedActivity();
        Activity picker = StandIn.followStartedActivity();
        Intent toGallery = shadowOf(picker).getNextStartedActivity();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(picker).receiveResult(toGallery, Activity.RESULT_OK, chosen);
        shadowOf(host).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static EditText findEdit(View root) {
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
