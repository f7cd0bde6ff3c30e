package kr.co.welsafen.mergemasterv2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import kr.co.welsafen.mergemasterv2.common.AusPref;

/**
 * The device's part in the picture and merge tests: mounted storage with JPEG files on it, and a
 * MediaStore stand-in (authority "media") that answers a picture's _data path, takes the row a crop
 * tool writes to and opens the file.
 */
public class Media extends ContentProvider {

	static final Map<String, String> PATHS = new ConcurrentHashMap<>();
	static int seq;

	/** Storage mounted, permissions granted, the media provider in place, the stub server running. */
	public static void setUp() throws Exception {
		AppHost.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/** A camera picture of one colour on storage. */
	public static File jpeg(String name, int w, int h, int color) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f;
	}

	static synchronized Uri publish(File f) {
		Uri u = Uri.parse("content://media/external/images/media/" + (++seq));
		PATHS.put(u.toString(), f.getAbsolutePath());
		return u;
	}

	public static String path(Uri u) {
		return PATHS.get(u.toString());
	}

	/** Answers the picker that the screen started for a result with the picked file, as the gallery does (null: an item with no file). */
	public static Intent pick(Activity a, File picked) {
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertTrue(a.getClass().getSimpleName() + " asked no picker", asked != null
				&& Intent.ACTION_PICK.equals(asked.intent.getAction()));
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked == null ? Uri.parse("content://media/external/images/media/0") : publish(picked)));
		return asked.intent;
	}

	/** The server's row of effect no (boardList.php, all categories). */
	public static JSONObject effect(int no) throws Exception {
		return AppHost.list("MergeBoard/boardList.php", "endNo", no + 1, "count", 1, "type", 1).getJSONObject(0);
	}

	/** The first effect of that type (1 face, 2 frame) that the server lists. */
	public static JSONObject effectOfType(int type) throws Exception {
		JSONArray l = AppHost.list("MergeBoard/boardList.php", "endNo", 0, "count", 100, "type", 1);
		for (int i = 0; i < l.length(); i++) {
			if (l.getJSONObject(i).getInt("type") == type) {
				return l.getJSONObject(i);
			}
		}
		throw new AssertionError("no effect of type " + type);
	}

	/**
	 * Stores the chosen effect as the effect list does on a tap (AtMergeEffectList.onItemClick), with its
	 * thumbnail where the list's grid left it (merge/newthum/).
	 */
	public static void choose(JSONObject e) throws Exception {
		File thumb = new File(Environment.getExternalStorageDirectory(), "welsafen/.nomedia/merge/newthum/" + e.getString("pic_addr"));
		thumb.getParentFile().mkdirs();
		Files.write(thumb.toPath(), AppHost.fetch("MergeBoard/effectImg/" + e.getString("pic_addr")));
		AusPref p = new AusPref(RuntimeEnvironment.getApplication());
		p.insertCurrentImg(e.getString("pic_addr"));
		p.insertCurrentImgNo(e.getInt("no"));
		p.insertCurrentImgMcate(e.getInt("m_cate"));
		p.insertCurrentImgWidth(e.getInt("width"));
		p.insertCurrentImgHeight(e.getInt("height"));
	}

	/** The effect's own picture as the server serves it. */
	public static Bitmap effectPicture(JSONObject e) throws Exception {
		return AppHost.picture("MergeBoard/effectImg/" + e.getString("pic_addr"));
	}

	public static boolean near(int a, int b, int tolerance) {
		return Math.abs(Color.red(a) - Color.red(b)) <= tolerance && Math.abs(Color.green(a) - Color.green(b)) <= tolerance
				&& Math.abs(Color.blue(a) - Color.blue(b)) <= tolerance;
	}

	// ---------------------------------------------------------------- the provider

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String path = path(uri);
		String[] cols = projection != null ? projection : new String[] { "_data" };
		MatrixCursor c = new MatrixCursor(cols);
		if (path != null) {
			Object[] row = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) {
				row[i] = cols[i].equals("_data") ? path : cols[i].equals("orientation") ? (Object) 0 : null;
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return publish(new File(Environment.getExternalStorageDirectory(), "DCIM/crop" + (seq + 1) + ".jpg"));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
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
