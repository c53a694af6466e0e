/*
 * Tests the map's rules directly, without screens: converting point lists between zoom levels,
 * reading hot-spot outlines from a reply and testing points against them, the tile and hot-spot
 * cache on external storage, rewriting server addresses, recording why a request failed, and
 * closing connections on complete and cut-off replies. The last two tests use real sockets: one
 * points the server address at a port expected to refuse connections, the other at a bare
 * ServerSocket that the answer helper serves by hand. Wherever PublicFunctions.serverUrl is
 * changed, it is put back in a finally block.
 */
package com.seltara.map;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import com.do1.thzhd.AppDriver;
import com.seltara.common.PublicFunctions;
import com.seltara.mapData.EntityData;
import com.seltara.mapData.JsData;
import com.seltara.mapData.OcnMapCache;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapData.OcnMapJs;
import com.seltara.mapView.OcnMapView;
import com.seltara.net.OcnMapNet;

/** The rules the map's jobs rest on: levels, hot-spots, the SD cache, and why a request failed. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	@Test
	public void pointsChangeScaleByTwoPerLevel() throws Exception {
		Field level = OcnMapView.class.getDeclaredField("level");
		level.setAccessible(true);
		// With the level at 3, points from level 1 shrink by 2 × 2 = 4, truncated (1003 / 4 = 250,
		// 7 / 4 = 1), and points from level 5 grow by 4 (10 → 40).
		level.set(null, 3);
		List<Point> fine = new ArrayList<Point>(Arrays.asList(new Point(1000, 400), new Point(1003, 7)));
		assertEquals(Arrays.asList(new Point(250, 100), new Point(250, 1)), OcnMapView.getThisLevelArrayPoint(1, fine));
		List<Point> coarse = new ArrayList<Point>(Arrays.asList(new Point(10, 20)));
		assertEquals(Arrays.asList(new Point(40, 80)), OcnMapView.getThisLevelArrayPoint(5, coarse));
		assertNull(OcnMapView.getThisLevelArrayPoint(5, null));
	}

	@Test
	public void hotSpotsAreReadPerAreaAndHitInsideTheirOutline() throws Exception {
		OcnMapView.setShowbitMapCount();
		OcnMapJs js = new OcnMapJs();
		Point area = new Point(2, 3);
		// Gets the slot that will hold this area's hot-spots; the same area is passed as both
		// arguments.
		int slot = js.getAddJsIdx(area, area);
		// An L-shaped place under level-3 tile (8,12); the other 15 tiles of the area have none.
		String reply = "{\"hotspot\":{\"3,8,12\":[{\"id\":7,\"name\":\"Yard\",\"x\":50,\"y\":50,"
				+ "\"xs\":\"6,0,100,100,50,50,0\",\"ys\":\"6,0,0,50,50,100,100\"}]}}";
		// The reply's key reads as level 3, tile (8,12), which is area (2,3) times 4, the first of
		// the area's 4 × 4 tiles.
		js.addNewJs(area, new JSONObject(reply), slot);
		JsData data = js.getJsData(slot);
		assertEquals(1, data.hotPots.size());
		EntityData yard = data.hotPots.get(0);
		// Of the seven values in xs, the first, 6, is the point count; the six points (0,0)
		// (100,0) (100,50) (50,50) (50,100) (0,100) form the L, and its bounds are 0 to 100.
		assertEquals("the count before the points is not a point", 6, yard.Xs.size());
		assertEquals(Arrays.asList(0, 0, 100, 100), Arrays.asList(data.minX, data.minY, data.maxX, data.maxY));

		// (20,80) is in the lower arm, (100,25) on the right edge counts as inside, (75,75) sits
		// in the notch and (150,20) lies beyond the bounds.
		assertTrue(OcnMapView.checkInPloy2(yard.Xs, yard.Ys, new Point(20, 80)));
		assertTrue("on the outline", OcnMapView.checkInPloy2(yard.Xs, yard.Ys, new Point(100, 25)));
		assertFalse("in the L's notch", OcnMapView.checkInPloy2(yard.Xs, yard.Ys, new Point(75, 75)));
		assertFalse(OcnMapView.checkInPloy2(yard.Xs, yard.Ys, new Point(150, 20)));

		// A reply for area (9,9) arrives for a slot that now holds (2,3); assertSame checks that
		// the slot keeps the very same object.
		js.addNewJs(new Point(9, 9), new JSONObject(reply), slot);
		assertSame("a reply for an area no longer in the slot is dropped", yard, js.getJsData(slot).hotPots.get(0));
	}

	@Test
	public void aRowThroughACornerCountsItOnce() {
		// A triangle whose left corner lies on the row y=5; (20,5) is right of it, outside.
		ArrayList<Double> xs = new ArrayList<Double>(Arrays.asList(0d, 10d, 10d));
		ArrayList<Double> ys = new ArrayList<Double>(Arrays.asList(5d, 0d, 10d));
		// Along y = 5, to the left of (20,5), lie the edge at x = 10 and the corner at x = 0.
		// Counted once, the corner gives two crossings, an even count, so the point is outside;
		// counting the corner for both of its edges would give three.
		assertFalse(OcnMapView.checkInPloy2(xs, ys, new Point(20, 5)));
		assertTrue(OcnMapView.checkInPloy2(xs, ys, new Point(5, 5)));
		Point[] corners = { new Point(0, 5), new Point(10, 0), new Point(10, 10) };
		// checkInPloy takes the corners as Points instead of coordinate lists and must give the
		// same answers.
		assertFalse(OcnMapView.checkInPloy(corners, new Point(20, 5)));
		assertTrue(OcnMapView.checkInPloy(corners, new Point(5, 5)));
	}

	@Test
	public void cacheKeepsTilesAndHotSpotsPerMapUnderOcnMap() throws Exception {
		OcnMapCache cache = new OcnMapCache(null);
		// With storage removed, the cache reports no card and an empty path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(cache.isSdCardExist());
		assertEquals("", cache.getSDPath());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		assertEquals(sd.getPath(), cache.getSDPath());
		// Saved with tile "5,6", level "3" and map 1, the file goes to picData/1/3/5,6 and is
		// found only under that same level and map.
		cache.saveBmpToSd(Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888), "5,6", "3", 1);
		assertTrue(new File(sd, "OcnMap/Cache/picData/1/3/5,6").exists());
		assertNotNull(cache.getBimmapFromCache("5,6", "3", 1));
		assertNull("other level", cache.getBimmapFromCache("5,6", "4", 1));
		assertNull("other map", cache.getBimmapFromCache("5,6", "3", 2));

		// Hot-spot data is kept as jsData/<map>/<area>.js; reading an area never saved gives null.
		cache.saveJsToSDCard("2,3", "{\"hotspot\":{}}", 1);
		assertTrue(new File(sd, "OcnMap/Cache/jsData/1/2,3.js").exists());
		assertEquals("{\"hotspot\":{}}", cache.readJsFile("2,3", 1));
		assertNull(cache.readJsFile("2,4", 1));

		// The path is relative to the storage root; removing picData/1 must leave jsData in place.
		cache.removeCachePath("/OcnMap/Cache/picData/1/");
		assertNull(cache.getBimmapFromCache("5,6", "3", 1));
		assertNotNull(cache.readJsFile("2,3", 1));
		cache.removeCachePath("/OcnMap/");
		assertFalse(new File(sd, "OcnMap").exists());
	}

	@Test
	public void failedRequestsKeepTheirReason() throws Exception {
		AppDriver.server();
		String server = PublicFunctions.serverUrl;
		// A server address is rewritten onto PublicFunctions.serverUrl, keeping its path and
		// query, while an address already on serverUrl stays as it is.
		assertEquals(server + "front/layer/layerJson.shtml?act=x",
				PublicFunctions.onServer("http://203.0.113.10:18590/front/layer/layerJson.shtml?act=x"));
		assertEquals(server + "x.js", PublicFunctions.onServer(server + "x.js"));

		OcnMapNet net = OcnMapNet.getInstance(RuntimeEnvironment.getApplication());
		OcnMapData data = OcnMapData.getInstance();
		// After the version check, getErrorCode(15) reads Integer.MAX_VALUE when the request
		// succeeded, 400 when the version "one" was rejected, and 21 when the connection failed.
		assertTrue(check(net, "1.0"));
		assertEquals(Integer.MAX_VALUE, data.getErrorCode(15));
		assertFalse(check(net, "one"));
		assertEquals(400, data.getErrorCode(15));
		try {
			// Nothing is expected to listen on port 1 of loopback, so the request cannot connect.
			PublicFunctions.serverUrl = "http://127.0.0.1:1/MS/";
			assertFalse(check(net, "1.0"));
			assertEquals(21, data.getErrorCode(15));
		} finally {
			PublicFunctions.serverUrl = server;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aReplyEndsItsConnectionAndATileCutOffIsNotDrawn() throws Exception {
		AppDriver.server();
		String server = PublicFunctions.serverUrl;
		OcnMapNet net = OcnMapNet.getInstance(RuntimeEnvironment.getApplication());
		// Port 0 lets the system pick a free port for the bare socket.
		try (ServerSocket bare = new ServerSocket(0)) {
			PublicFunctions.serverUrl = "http://127.0.0.1:" + bare.getLocalPort() + "/MS/";
			// The result is ignored here; the test checks only that after the 6-byte body is read,
			// the client closes its end and the socket reads -1.
			net.sendReqCheckVersion("1.0", (reqId, result) -> { });
			BufferedReader in = answer(bare, "Content-Length: 6\r\n\r\nupdate");
			assertEquals("the client closes the connection once read", -1, in.read());

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			// The tile address names another host, but the bare socket must accept the request, so
			// the loader has to send it to serverUrl's host.
			FutureTask<Bitmap> tile = new FutureTask<Bitmap>(() -> OcnMapNet.loadImageFromUrl2(
					"http://tiles.mapservice.example/resource/mappic/1/3/lv3/5,6.jpg?v=m"));
			// Runs on its own thread, because answer blocks this one on accept.
			new Thread(tile).start();
			// The chunk announces the whole tile; half of it comes, then the connection drops.
			answer(bare, "Content-Type: application/octet-stream\r\nTransfer-Encoding: chunked\r\n\r\n"
					+ Integer.toHexString(png.size()) + "\r\n" + new String(png.toByteArray(), 0, png.size() / 2, "ISO-8859-1")).close();
			// A tile cut off in the middle of its chunk must give null, not a partial bitmap.
			assertNull(tile.get(30, TimeUnit.SECONDS));
		} finally {
			PublicFunctions.serverUrl = server;
		}
	}

	/** Reads one request on a bare socket and sends a 200 reply with the given headers and body. */
	private static BufferedReader answer(ServerSocket bare, String rest) throws Exception {
		// The accept timeout of 30 s and the read timeout of 5 s make a missing request fail the
		// test instead of hanging it.
		bare.setSoTimeout(30000);
		Socket s = bare.accept();
		s.setSoTimeout(5000);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		// Reads the request line and headers up to the blank line that ends them.
		while (!in.readLine().isEmpty()) { }
		// Only the status line is added here; the caller's text must supply the headers, the blank
		// line and the body.
		s.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + rest).getBytes("ISO-8859-1"));
		s.getOutputStream().flush();
		return in;
	}

	private static boolean check(OcnMapNet net, String version) throws InterruptedException {
		// The one-element array lets the callback pass back its result; the latch waits up to 30 s
		// for that callback to run.
		final boolean[] ok = new boolean[1];
		final CountDownLatch done = new CountDownLatch(1);
		net.sendReqCheckVersion(version, (reqId, result) -> {
			ok[0] = result;
			done.countDown();
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return ok[0];
	}
}
