package com.do1.thzhd.activity.bbs.wall;

import java.util.ArrayList;
import java.util.List;

/**
 * The type lists a spinner picks from: ids and names kept side by side, index for index.
 */
public class WallUtil {

	public static List<String> listTypeId = new ArrayList<String>();
	public static List<String> listTypeName = new ArrayList<String>();

	/** The position of this id in the lists; 0 (the first) when it is not there. */
	public static int getPositionById(String id) {
		int position = listTypeId.indexOf(id);
		return position < 0 ? 0 : position;
	}

	/** The id shown under this name; "" when no entry has it. */
	public static String getIdByName(String name) {
		int position = listTypeName.indexOf(name);
		return position < 0 ? "" : listTypeId.get(position);
	}
}
