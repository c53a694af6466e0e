/*
 * Reads and writes map tiles (as PNG) and UTF-8 .js text files under an OcnMap folder at the SD
 * card's root, and deletes cache folders. Every path starts from getSDPath, which returns "" when
 * no card is mounted, so paths then begin at /OcnMap/ on the filesystem root. Writers create
 * missing parent folders first, and readers return null when the file is absent.
 */
package com.seltara.mapData;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The map's cache on the SD card, under <sd>/OcnMap/: tiles in Cache/picData/{mapId}/{level}/{x,y},
 * hot-spot files in Cache/jsData/{mapId}/{x,y}.js (recorded paths keep MyPath/).
 */
public class OcnMapCache {

	/**
	 * The context is not kept. All paths come from the external storage directory.
	 */
	public OcnMapCache(Context context) {
	}

	public boolean isSdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The SD card's root, or "" when there is none. */
	public String getSDPath() {
		return isSdCardExist() ? Environment.getExternalStorageDirectory().getPath() : "";
	}

	private File picFile(String picName, String level, int mapId) {
		return new File(getSDPath() + "/OcnMap/Cache/picData/" + mapId + "/" + level + "/" + picName);
	}

	private File jsFile(String name, int mapId) {
		return new File(getSDPath() + "/OcnMap/Cache/jsData/" + mapId + "/" + name + ".js");
	}

	public Bitmap getBimmapFromCache(String picName, String level, int mapId) {
		File f = picFile(picName, level, mapId);
		// decodeFile also returns null for a file it cannot decode, so null means either missing
		// or unreadable.
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	public void saveBmpToSd(Bitmap bm, String picName, String level, int mapId) {
		File f = picFile(picName, level, mapId);
		// Creates the level folder and every folder above it on the first save.
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				// PNG is lossless, so the quality value 100 has no effect.
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String readJsFile(String lv5Idx, int mapId) throws Exception {
		File f = jsFile(lv5Idx, mapId);
		if (!f.exists()) {
			return null;
		}
		// The file is read into one array sized by its length. The loop is needed because read may
		// return fewer bytes than asked for.
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		try {
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
		} finally {
			in.close();
		}
		return new String(data, "UTF-8");
	}

	public void saveJsToSDCard(String name, String data, int mapId) throws Exception {
		File f = jsFile(name, mapId);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Deletes a folder of the cache, given from the SD card's root (e.g. "/OcnMap/"), with all it holds. */
	public void removeCachePath(String relPath) {
		// Does nothing without a card, so the path is never resolved against the filesystem root.
		if (isSdCardExist()) {
			delete(new File(getSDPath() + relPath));
		}
	}

	/**
	 * Deletes depth-first because File.delete fails on a folder that still holds files. listFiles
	 * returns null for a plain file, so a file goes straight to delete.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
