/*
 * Manages saved-path files in one directory under the SD path from OcnMapCache. saveDate creates a
 * new file named by the current time and serializes the map level into it. open reads a serialized
 * point list and then a level from a given file. When that level differs from the view's, both are
 * passed to OcnMapView.getThisLevelArrayPoint. getFileNames and deleteFile list and remove files
 * in the same directory.
 */
package com.seltara.mapData;

import android.graphics.Point;
import android.util.Log;

import com.seltara.mapView.OcnMapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecordPathDate {
	private static OcnMapCache cache = new OcnMapCache(null);
	private static String path = cache.getSDPath() + "/OcnMap/MyPath/";
	private static SimpleDateFormat df;
	/**
	 * Holds the result of the last createNewFile call and keeps its old value if that call throws.
	 */
	public static boolean isSaveDate = false;

	/* Create save file */
	public static void saveDate() {
		File file = new File(path);
		if (!file.exists()) {
			Log.i("saveDate", String.valueOf(file.exists()));
			// mkdir creates only the last directory. If a parent is missing, createNewFile below
			// throws and the error is only printed.
			file.mkdir();
		}
		File f = new File(path + getCurrentTime() + ".txt");
		System.out.println(f.getPath());
		// Save date
		try {
			// Returns false when a file of that name already exists, and then nothing is written.
			isSaveDate = f.createNewFile();
			if (isSaveDate) {
				try (FileOutputStream fos = new FileOutputStream(f);
						ObjectOutputStream oos = new ObjectOutputStream(fos)) {
					oos.writeInt(OcnMapView.getLevel());
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* Open save file */
	public static void open(String path, String fileName) {
		// path is joined directly with fileName, so it must end with a separator.
		File f = new File(path + fileName);
		// Open date
		try (FileInputStream fis = new FileInputStream(f);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			// Reads the object before the int, so the file must hold them in that order.
			@SuppressWarnings("unchecked")
			List<Point> allpoint = (List<Point>) ois.readObject();
			int level = ois.readInt();
			if (level != OcnMapView.getLevel()) {
				OcnMapView.getThisLevelArrayPoint(level, allpoint);
			}
			System.out.println("==================" + allpoint.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String getCurrentTime() {
		df = new SimpleDateFormat("yyyy\ufffd\ufffdMM\ufffd\ufffddd\ufffd\ufffdHH\u02b1mm\ufffd\ufffdss\ufffd\ufffd");
		return df.format(new Date());
	}

	public static String[] getFileNames() {
		File files = new File(path);
		String[] allfile = null;
		// listFiles gives null when the directory is missing, which makes the result null. Entries
		// for subdirectories stay null in the returned array, so callers must skip them.
		File[] allFiles = files.listFiles();
		if (allFiles != null) {
			allfile = new String[allFiles.length];
			if (!files.isDirectory()) {
				allfile = null;
			} else {
				for (int i = 0; i < allFiles.length; i++) {
					if (allFiles[i].isFile()) {
						String name = allFiles[i].getName();
						allfile[i] = name;
						System.out.println(name);
					}
				}
			}
		}
		return allfile;
	}

	public static boolean deleteFile(String fileName) {
		File file = new File(path + fileName);
		boolean isDelete = false;
		if (file.isFile() && file.exists()) {
			file.delete();
			isDelete = true;
		}
		return isDelete;
	}

}
