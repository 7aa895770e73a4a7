package com.torrero.loadup;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrero.loadup.service.MyFirebaseMessagingService;
import com.torrero.loadup.ui.WallpaperAdsActivity;
import com.torrero.loadup.ui.WallpaperDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WallpaperTest extends AppTestBase {
    private static final String[] LATEST = {"sunset, mountain, sky", "space, stars, galaxy", "city, night, lights",
            "mountain, lake, nature", "beach, palm, tropical", "sunset, beach, sea", "sea, waves, ocean",
            "forest, trees, nature", "snow, winter, mountain", "desert, dunes, sand"};
    @Test
    public void wallpapersLoadSearchAndLatest() throws Exception {
        WallpaperAdsActivity wall = openWallpapers();
        assertRows(wall, LATEST);

        shadowOf(wall).clickMenuItem(R.id.action_search);
        EditText search = wall.findViewById(R.id.edtSearch);
        search.setText("mountain");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertRows(wall, "sunset, mountain, sky", "mountain, lake, nature", "snow, winter, mountain");

        View toolbar = wall.findViewById(R.id.toolbar_wallet);
        assertFalse(texts(toolbar).contains(wall.getString(R.string.wallpaper)));
        wall.onBackPressed();
        assertFalse(wall.isFinishing());
        assertTrue(texts(toolbar).contains(wall.getString(R.string.wallpaper)));

        shadowOf(wall).clickMenuItem(R.id.action_latest);
        assertRows(wall, LATEST);

        tap(wall, R.id.pixabay);
        Intent site = nextStarted(wall);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("pixabay.com", site.getData().getHost());

        wall.onBackPressed();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void detailsSetAndDownloadShowAdEveryThird() throws Exception {
        WallpaperAdsActivity wall = openWallpapers();
        assertRows(wall, LATEST);
        RecyclerView list = wall.findViewById(R.id.wallpaper_recycler);
        list.getChildAt(0).performClick();
        Intent open = nextStarted(wall);
        assertEquals(server.baseUrl() + "get/108_640.png", open.getStringExtra("path"));
        assertEquals(server.baseUrl() + "get/108_150.png", open.getStringExtra("small"));

        WallpaperDetails details = Robolectric.buildActivity(WallpaperDetails.class, open).setup().get();
        ImageView image = details.findViewById(R.id.wallpaper_image_full);
        for (int i = 0; i < 50 && width(image.getDrawable()) != 960; i++) {
            Thread.sleep(50);
            idle(250);
        }
        assertEquals(960, width(image.getDrawable()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.setwallpaper).getVisibility());

        tap(details, R.id.setwallpaper);
        WallpaperManager wallpapers = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(960, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        TextView said = details.findViewById(R.id.custom_toast_text);
        assertEquals(details.getString(R.string.done), said.getText().toString());

        tap(details, R.id.setwallpaper);
        assertFalse(logged("Ads", "interstitial shown"));

        tap(details, R.id.downloadwallpaper);
        assertTrue(logged("Ads", "interstitial shown"));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        byte[] png = Files.readAllBytes(saved.toPath());
        assertEquals(960, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        assertEquals(details.getString(R.string.download_complete), said.getText().toString());
    }

    @Test
    public void pushMessageOpensSearch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("message", "New wallpapers").putExtra("q", "sunset");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New wallpapers", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        posted.get(0).contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperAdsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("sunset", open.getStringExtra("q"));
        WallpaperAdsActivity wall = Robolectric.buildActivity(WallpaperAdsActivity.class, open).setup().get();
        assertRows(wall, "sunset, mountain, sky", "sunset, beach, sea");
    }

    private WallpaperAdsActivity openWallpapers() {
        Activity home = openApp();
        tap(home, R.id.wallpaper);
        Intent open = nextStarted(home);
        assertEquals(WallpaperAdsActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(WallpaperAdsActivity.class, open).setup().get();
    }

    /** Waits (at most ~5 s) for the server's answer: the list holds these tags between its ad rows, its shown rows the first of them. */
    private static void assertRows(Activity activity, String... tags) throws InterruptedException {
        List<String> want = Arrays.asList(tags);
        RecyclerView list = activity.findViewById(R.id.wallpaper_recycler);
        for (int i = 0; i < 50 && !shows(list, want); i++) {
            Thread.sleep(50);
            idle(100);
        }
        List<String> rows = rows(list);
        assertFalse(rows.isEmpty());
        assertEquals(want.subList(0, Math.min(want.size(), rows.size())), rows);
        assertEquals(want, allTags(list));
    }

    private static boolean shows(RecyclerView list, List<String> want) {
        List<String> rows = rows(list);
        return !rows.isEmpty() && want.subList(0, Math.min(want.size(), rows.size())).equals(rows)
                && allTags(list).equals(want);
    }

    /** The tags of every row that the adapter holds, each bound as the list would bind it. */
    private static List<String> allTags(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> tags = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(p));
            adapter.bindViewHolder(row, p);
            TextView tag = row.itemView.findViewById(R.id.wallpaper_name);
            if (tag != null) {
                tags.add(tag.getText().toString());
            }
        }
        return tags;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tag = list.getChildAt(i).findViewById(R.id.wallpaper_name);
            if (tag != null) {
                rows.add(tag.getText().toString());
            }
        }
        return rows;
    }

    private static int width(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }
}
