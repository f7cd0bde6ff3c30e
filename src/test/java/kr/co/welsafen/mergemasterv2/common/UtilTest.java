/*
 * Pins small helpers of Util and LGUtil: the hex form of MD5, the level computed from points, and
 * the pixel-count limit on image files, including a file that is not an image. It also checks
 * isInternet when only Wi-Fi is connected, set up through Robolectric's connectivity shadow, and
 * LGUtil's integer preference and last-click hour. Files are written to a TemporaryFolder that
 * each test gets fresh.
 */
package kr.co.welsafen.mergemasterv2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * common/Util: the password hash the server compares, the level from points, the 3-megapixel check,
 * the network check; common/LGUtil: the stored hour of the last click.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void md5IsLowerCaseHexWithoutLeadingZeros() {
		assertEquals("81dc9bdb52d04dc20036dbd8313ed055", Util.MD5("1234"));
		assertEquals("67490e2d67398cb6a014115b08f8f3c", Util.MD5("pw21")); // 067490e2...
	}

	@Test
	public void levelIsThousandsOfPointsAndAtLeastOne() {
		// The level is points / 1000 with a floor of 1: 0 and 1999 give 1, 2000 and 2999 give 2,
		// and 5500 gives 5.
		assertEquals(1, Util.Level(0));
		assertEquals(1, Util.Level(1999));
		assertEquals(2, Util.Level(2000));
		assertEquals(2, Util.Level(2999));
		assertEquals(5, Util.Level(5500));
	}

	@Test
	public void overThreeMegapixelsMeansMoreThan3000000() throws Exception {
		// 2000 × 1500 is exactly 3,000,000 pixels and is not over; 2000 × 1501 is 3,002,000 and
		// is.
		assertFalse(Util.isImage3mPixelOver(png(2000, 1500)));
		assertTrue(Util.isImage3mPixelOver(png(2000, 1501)));
		File junk = dir.newFile("junk.jpg");
		Files.write(junk.toPath(), new byte[] { 1, 2, 3 });
		// Three arbitrary bytes are not a readable image, and the answer is false.
		assertFalse(Util.isImage3mPixelOver(junk.getPath()));
	}

	private String png(int w, int h) throws Exception {
		File f = dir.newFile(w + "x" + h + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG at quality 100 keeps the exact size, so the check reads back the width and
			// height written.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	@Test
	public void aWifiOnlyDeviceConnectedByWifiHasInternet() {
		Context c = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile has no network info at all, so only the Wi-Fi entry can make isInternet true.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Util.isInternet(c));
	}

	@Test
	public void theCommonPreferenceKeepsAValue() {
		Context c = RuntimeEnvironment.getApplication();
		LGUtil.setCommonPrefInteger(c, "n", 7);
		assertEquals(7, LGUtil.getCommonPrefInteger(c, "n"));
	}

	@Test
	public void theLastClickHourIsTheHourOfTheClickNotOfTheClassLoad() {
		Context c = RuntimeEnvironment.getApplication();
		// oCalendar is a static Calendar; moving it back an hour stands for a class loaded an hour
		// earlier, and that hour is stored as the last click. Near midnight, hour 0 becomes 23,
		// which still differs from the current hour.
		LGUtil.oCalendar.add(Calendar.HOUR_OF_DAY, -1); // the class was loaded an hour ago
		LGUtil.setCommonPrefInteger(c, LGUtil.LAST_CLICK, LGUtil.oCalendar.get(Calendar.HOUR_OF_DAY)); // clicked then
		assertFalse(LGUtil.isSameTime(c));
		// setLastClickTime must store the current hour, not oCalendar's, for isSameTime to turn
		// true.
		LGUtil.setLastClickTime(c);
		assertTrue(LGUtil.isSameTime(c));
	}
}
