/*
 * Collects the browser's shared constants: a default user-agent string, Chinese feature
 * description texts, relative path fragments and file names, broadcast action and extra-key
 * strings, integer message codes, and ARGB color values. Everything is static, so other classes
 * read the values through the class name without creating an instance. Only the user-agent field
 * is not final.
 */
package com.lantatix.browser;

import android.graphics.Color;

public class DR{
	/**
	 * Because this field is a mutable static, an assignment anywhere changes the value that every
	 * later reader in the process sees.
	 */
	static String USER_AGENT_DEFAULT = "Mozilla/5.0 (Linux; U; Android 4.1.2; en-us; sdk Build/MASTER) AppleWebKit/533.1 (KHTML, like Gecko)Version/4.0 HDDBrowser/1.0.1 Mobile Safari/533.1";
	public static final String CHANNEL = "00";
	static final String PREFERENCES_DEFAULT_ZOOM_LEVEL = "DefaultZoomLevel";
	
	/**
	 * User-facing feature descriptions in Chinese, numbered one to eight. Callers pick a text by
	 * field name rather than by index, so adding a text means adding a new field.
	 */
	public static final String function_str_1 = "凭借不断的技术创新以及方便简洁的设计研发宗旨，这款浏览器具有简洁、智能、快速、安全等特性。";
	public static final String function_str_2 = "最多支持同时打开10个窗口，并且在您打开超过10个窗口时自动关闭最久没有浏览过的页面，避免手机内存耗费过多。";
	public static final String function_str_3 = "此模式介于普通浏览和无痕浏览之间，通过设置密码后开启，每次打开需重新输入密码，开启后将使用另一套文件保存您的浏览记录及书签信息。此功能默认关闭，您可以进入浏览器配置开启这个功能。";
	public static final String function_str_4 = "不记录您浏览过的网页信息(包括历史记录、账号密码、页面缓存、Cookies)，此功能默认关闭，您可以进入浏览器配置开启这个功能。";
	public static final String function_str_5 = "在地址栏可以直接输入要查找的内容进行快速搜索。";
	public static final String function_str_6 = "默认开启，显示网页中图片，关闭后网页中图片不再显示，节省流量。";
	public static final String function_str_7 = "默认开启，关闭后将不再加载网页javascript。";
	public static final String function_str_8 = "智能调整所有页面显示以适应屏幕.";	
		
	/**
	 * browser_path begins and ends with a slash, and each directory fragment ends with a slash, so
	 * fragments can be appended one after another. The names starting with a dot are file names
	 * with no trailing slash.
	 */
	static final String browser_path = "/dodo/browser/";
	static final String icon_path = "icon/";
	static final String download_path = "download/";	
	static final String cache_path = "cache/";	
	static final String label_path = ".label";
	static final String hostory_path = "hostory/";
	static final String set_path = "set/";
	static final String first_page_info = ".firstpageinfo";
	
	static final String download_info = ".downloadinfo";
	static final String downurl_path = ".downurl";
	/**
	 * The action strings, including download_action, carry the package name as a prefix.
	 * download_url through download_extra_name are bare key names without it.
	 */
	static final String downstart_action = "com.lantatix.browser.downstart";
	static final String downerror_action = "com.lantatix.browser.downerror";
	static final String downover_action = "com.lantatix.browser.downover";
	static final String saveover_action = "com.lantatix.browser.saveover";
	static final String download_url = "downloadurl";
	static final String download_name = "downloadname";	
	static final String download_size = "downloadsize";	
	static final String download_type = "downloadtype";	
	static final String download_extra_name = "downloadextraname";	
	static final String download_action = "com.lantatix.browser.download";
	public static final String feed_back_tel = ".feedbacktel";
	public static final String feed_back_content = ".feedbackcontent";
	
	/**
	 * The integer codes are distinct (1, 2, 10, 10000, 10001), so a single switch over them can
	 * tell each case apart.
	 */
	static final int msg_long_push = 1;
	public static final int msg_delay_two_second = 2;
	public static final int msg_delay_ten_second = 10;
	public static final int msg_net_error = 10000;
	public static final int msg_send_success = 10001;
	static final String record_sel = ".recordsel";
	static final String b_private_use = ".privateUse";
	static final String b_process_first_start = ".processFirstStart";
	static final String check_version = "showtoast";
	static final String check_home_info = ".checkhomeinfo";

	//色彩相关
	static final int clr_item_1 = Color.rgb(9, 1, 1);
	/**
	 * Color.rgb builds opaque colors with alpha 0xff, the same alpha as the fully opaque hex
	 * literals below.
	 */
	static final int clr_item_2 = Color.rgb(78, 176, 252);
	static final int clr_item_3 = Color.rgb(125, 125, 125);
	static final int clr_item_4 = Color.rgb(114, 114, 114);
	static final int clr_item_5 = Color.rgb(241, 241, 241);
	static final int clr_item_6 = Color.rgb(253, 253, 253);
	static final int clr_item_7 = Color.rgb(242, 242, 242);
	static final int clr_item_8 = Color.rgb(111, 180, 250);
	static final int clr_item_9 = Color.rgb(236, 234, 218);	
	public static final int clr_line_gray = 0xffc8c8c8;
	static final int clr_text_light_gray = 0xffcccccc;
	/**
	 * The two leading hex digits are the alpha byte. Here 0x14 is 20 of 255, about 8 percent
	 * opacity, and clr_bg_blcak_20 uses the same alpha.
	 */
	static final int clr_text_gray_line = 0x14444444;
	/**
	 * Alpha 0x99 is 153 of 255, which is 60 percent opacity.
	 */
	static final int clr_bg_white_60 = 0x99ffffff;	
	static final int clr_bg_blcak_20 = 0x14000000;
	/**
	 * Alpha 0x7d is 125 of 255, about 49 percent opacity.
	 */
	public static final int clr_bg_blcak_50 = 0x7d000000;
	static final int clr_bg_gray = 0xffe4e8eb;
	static final int clr_second_bg = 0xfff7f7f7;
	public static final int clr_text_blue = 0xff1a70ea; 
	public static final int clr_text_gray = 0xff323232; 

	/**
	 * Fields ending in _n and _s come in pairs, each pair holding two shades of one control.
	 */
	static final int clr_btn_blue_n = 0xff007aff; 
	static final int clr_btn_blue_s = 0xff396da9; 
	
	static final int clr_btn_gray_n = 0xffcccccc; 
	static final int clr_btn_gray_s = 0xffb2b2b2; 
	
	static final int clr_progress_blue = 0xff1a70ea; 
	static final int clr_progress_green = 0xff4cd964; 
	
	static final int clr_nwv_bg_outside = 0xff353a40;
	static final int clr_nwv_bg = 0xff5e6771;
	static final int clr_nwv_btn_outside = 0xff353a40;
	static final int clr_nwv_btncancle_n = 0xff76818d;
	static final int clr_nwv_btn_s = 0xff2a2d33;
	static final int clr_nwv_btnok_n = 0xff2483cb;
	
	
	/**
	 * Alpha 0xcc is 204 of 255, or 80 percent opacity. The RGB parts of the two divide colors
	 * match clr_nwv_bg_outside and clr_nwv_btncancle_n.
	 */
	static final int clr_nwv_divide1 = 0xcc353a40;
	static final int clr_nwv_divide2 = 0xcc76818d;
	static final int clr_nwv_sel = 0xff00aeef;
	

	static final int clr_title_divide1 = 0xff68686c;
	static final int clr_title_divide2 = 0xff4b4b4d;

}
