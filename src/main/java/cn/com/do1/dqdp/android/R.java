package cn.com.do1.dqdp.android;

public final class R {
	public static final class string {
		public static int app_list_footer_loading=0x7f020002;
		public static int app_list_footer_more=0x7f020001;
		public static int app_list_header_refresh_down=0x7f020004;
		public static int app_list_header_refresh_last_update=0x7f020003;
		public static int app_name=0x7f020000;
	}
	public static final class attr {
	}
}
