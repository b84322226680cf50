/*
 * Robolectric tests of the gallery: the grid, the detail screen, the context menu's wallpaper and
 * share items, and the asset content provider. AsyncTask's pool is redirected to a
 * PausedExecutorService, so no image loads until finishLoading runs the queued work and then idles
 * the main looper for onPostExecute. LegacyMediaStore is registered under the media authority so
 * the wallpaper flow can look up and insert rows by file path. Permission requests and their
 * results are driven by hand, and outcomes are read from the intents the gallery starts.
 */
package com.taltatec.gidlelyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery: the photo grid, the photo detail, set as wallpaper and share.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private static final String PROVIDER = "content://com.taltatec.gidlelyrics.provider.FileAssetProvider/";
    private final PausedExecutorService background = new PausedExecutorService();
    private Application app;
    private Gallery205629 gallery;
    private RecyclerView recycler;

    @Before
    public void setUp() {
        // Must come before the activity is built, because setup already starts the thumbnail
        // tasks.
        ShadowPausedAsyncTask.overrideExecutor(background);
        app = RuntimeEnvironment.getApplication();
        gallery = Robolectric.buildActivity(Gallery205629.class).setup().get();
        recycler = gallery.findViewById(R.id.recycler);
    }

    @After
    public void tearDown() {
        // Stops the executor so queued tasks do not outlive the test.
        background.shutdown();
    }

    private void finishLoading() {
        // Background work first, so results are posted to the main looper; idling then runs
        // onPostExecute. In the reverse order the views would still be empty.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1, then closes the stream.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] asset(int index) throws IOException {
        // Builds the path the same way Gallery205629_Content does, so copied and shared bytes can
        // be compared directly.
        return read(app.getAssets().open("Gallery205629/gallery_2/"
                + app.getResources().getStringArray(R.array.Gallery205629_photo_files)[index]));
    }

    /** Long-presses the thumbnail at the position and picks the context menu's item of that title. */
    private void longPress(int position, int titleId) {
        recycler.getChildAt(position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is a framework AlertDialog with a list, and the item is matched by title, so
        // the order of menu items does not matter.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (app.getString(titleId).equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        // Lets the work triggered by the item click run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsEachThumbnailLoadedOffTheUiThread() {
        String[] files = app.getResources().getStringArray(R.array.Gallery205629_photo_index_files);
        // One child per index file, so every thumbnail is laid out at once on the test screen.
        assertEquals(files.length, recycler.getChildCount());
        assertTrue(recycler.getItemDecorationAt(0) instanceof GridSpacingDecoration);
        // 320 pixels across: a third is 106, which fits 3 times with room left, so 4 columns of 80.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        finishLoading();
        for (int i = 0; i < files.length; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // A null tag proves each load finished while its view still waited for it.
            assertNull(thumbnail.getTag());
            assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
            // This fixed 80 px width is what ImageLoadTask reads as the required width.
            assertEquals(80, thumbnail.getLayoutParams().width);
        }
    }

    @Test
    public void tappingAThumbnailShowsThatPhotoFullSize() {
        recycler.getChildAt(1).performClick();
        // The tap starts the detail screen with the tapped position as its extra.
        Intent detail = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery205629_Content.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("index_position", -1));

        // Built from the captured intent so that index_position reaches onCreate.
        Gallery205629_Content content = Robolectric.buildActivity(Gallery205629_Content.class, detail).setup().get();
        finishLoading();
        ImageView photo = content.findViewById(R.id.photo);
        // The detail ImageView has no fixed size, is unmeasured, and no texture limit is set, so
        // sampleSize stays 1 and the photo decodes at its full 240 px.
        assertEquals(240, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // Up is shown because the detail screen reports isDetailActivity.
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void aLoadSetsTheImageOnlyWhileTheViewWaitsForItAndKeepsWithinTheLimits() {
        String path = "Gallery205629/gallery_2/photo_2.jpg";
        ImageView recycled = new ImageView(app);
        recycled.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
        // The tag names a different photo from the one being loaded, as in a view that has been
        // reused.
        recycled.setTag("Gallery205629/gallery_2/photo_3.jpg");
        new ImageLoadTask(recycled, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        finishLoading();
        // The tag mismatch keeps the image off the view, but the drawable is still cached.
        assertNull(recycled.getDrawable());
        ImageLoadTask unneeded = new ImageLoadTask(recycled, path);
        // Cache hit: 240 px decoded for an 80 px view at sample 2 gives 120. loadDrawable returns
        // it without starting the task, so the task stays PENDING.
        assertEquals(120, ImageCache.getInstance(app).loadDrawable(path, unneeded).getBitmap().getWidth());
        assertEquals(AsyncTask.Status.PENDING, unneeded.getStatus());

        // A width limit only: 240 and then 120 exceed 100, so sample becomes 4 and the result is
        // 60 px.
        TextureLimits.maxWidth = 100;
        try {
            ImageView full = new ImageView(app);
            // No layout params and no measured size, so only the texture limit shapes the decode.
            full.setTag(path);
            new ImageLoadTask(full, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            finishLoading();
            assertEquals(60, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
            assertNull(full.getTag());
        } finally {
            // Reset in finally because the field is static and other tests read it.
            TextureLimits.maxWidth = 0;
        }
    }

    /**
     * MediaStore as a device before scoped storage keeps it: rows may be found and inserted by their
     * _data path, which Robolectric's own media provider refuses.
     */
    public static final class LegacyMediaStore extends ContentProvider {
        /**
         * A row's id is its 1-based position in this list, so a path added first has id 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // args[0] is the path being looked up; a match returns one row holding only its id.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.ImageColumns.DATA));
            // The id is the new list size, so an insert after one path already listed returns id
            // 2.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void wallpaperAsksForStorageThenCopiesThePhotoAndOffersSetAs() throws IOException {
        // The gallery's copies go into the app's own folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "(G)I-DLE Lyrics");
        // Registered under MediaStore.AUTHORITY so the app's resolver calls reach it.
        LegacyMediaStore mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // The scanner has already indexed the second copy's path, so its row is found, not added.
        mediaStore.paths.add(new File(folder, "wallpaper1.jpg").getAbsolutePath());
        // With a rationale due, the gallery first shows an explanation dialog, which the positive
        // button then accepts.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        longPress(0, R.string.photo_context_menu_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 2 is the request code the gallery asked with; the result below is delivered with the
        // same code.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the result itself, so calling this directly resumes the
        // copy.
        gallery.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The first copy is named wallpaper.jpg and is byte-for-byte the first asset.
        assertArrayEquals(asset(0), read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Id 2 comes from insert, because this path was not listed yet.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", setAs.getDataString());
        assertEquals("image/*", setAs.getType());

        // The permission is now held, so no dialog appears. wallpaper.jpg already exists, so the
        // copy becomes wallpaper1.jpg, and its listed path is found as id 1.
        longPress(1, R.string.photo_context_menu_wallpaper);
        assertArrayEquals(asset(1), read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", ((Intent) shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void shareSendsAContentUriThatTheProviderServes() throws IOException {
        longPress(2, R.string.photo_context_menu_share);
        // The started chooser wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri is the provider's base uri followed by the asset path.
        assertEquals(PROVIDER + "Gallery205629/gallery_2/photo_3.jpg", stream.toString());

        ContentResolver resolver = app.getContentResolver();
        // The MIME type comes from the provider for the jpg path.
        assertEquals("image/jpeg", resolver.getType(stream));
        Cursor cursor = resolver.query(stream, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo_3.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // SIZE matches the asset's byte length, so receivers can read it before opening the file.
        assertEquals(asset(2).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();
        AssetFileDescriptor file = resolver.openAssetFileDescriptor(stream, "r");
        assertArrayEquals(asset(2), read(file.createInputStream()));
        AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(stream, "image/*", null);
        assertArrayEquals(asset(2), read(typed.createInputStream()));
    }

    @Test
    public void withoutASetAsAppTheWallpaperGoesToThePickerElseStraightToWallpaperManager() {
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, starting an intent that nothing resolves throws; only the
        // picker added below resolves anything.
        shadowOf(app).checkActivities(true);
        ComponentName picker = new ComponentName("picker", "picker.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // Implicit startActivity matches only filters that carry CATEGORY_DEFAULT.
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        longPress(0, R.string.photo_context_menu_wallpaper);
        // With no app taking ACTION_ATTACH_DATA for images, the gallery opens the picker.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());

        // Without the picker the next press sets the wallpaper directly and waits for
        // ACTION_WALLPAPER_CHANGED.
        shadowOf(app.getPackageManager()).removeActivity(picker);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast before any request produces no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        longPress(0, R.string.photo_context_menu_wallpaper);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two broadcasts after one request give a single toast, so the gallery answers once per
        // request.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void providerLeavesOutTheSizeItCannotReadAndRefusesAPathWithNoAsset() {
        ContentResolver resolver = app.getContentResolver();
        // An asset whose size the provider cannot read: SIZE is left out of the columns, but
        // DISPLAY_NAME is still given.
        Cursor compressed = resolver.query(Uri.parse(PROVIDER + "Html109583/index.html"), null, null, null, null);
        assertEquals(-1, compressed.getColumnIndex(OpenableColumns.SIZE));
        assertTrue(compressed.moveToFirst());
        assertEquals("index.html", compressed.getString(compressed.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        compressed.close();

        Uri missing = Uri.parse(PROVIDER + "Gallery205629/gallery_2/none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message is unable_to_open_file formatted with the missing uri.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    @Test
    public void fileProviderServesThePicturesFolder() {
        File copy = new File(Environment.getExternalStorageDirectory(), "Pictures/(G)I-DLE Lyrics/wallpaper.jpg");
        // The "pictures" path maps the Pictures folder, and the space in the folder name is
        // encoded as %20.
        assertEquals("content://com.taltatec.gidlelyrics.fileprovider/pictures/(G)I-DLE%20Lyrics/wallpaper.jpg",
                FileProvider.getUriForFile(app, "com.taltatec.gidlelyrics.fileprovider", copy).toString());
    }
}
