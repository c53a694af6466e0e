package com.do1.thzhd.activity.common;

/**
 * The same web page screen (extras "url" and "title"), started from the study screens.
 */
public class WapViewActivity2 extends WapViewActivity {
}
