/*
 * Holds ARGB colour ints for drawing dialogs: text, the dimmed backdrop, the panel, the title bar,
 * and the normal and pressed states of the confirm and cancel buttons.
 */
package hz.dodo;

/**
 * Colours of the library's dialogs.
 */
public class HZDR {
	public static final int clr_white = 0xffffffff;
	public static final int clr_txt_black = 0xff323232;
	public static final int clr_txt_white = 0xffffffff;
	public static final int clr_txt_blue = 0xff1a70ea;
	/**
	 * Alpha 0x7d is about half opacity, so what lies behind stays visible but dimmed.
	 */
	public static final int clr_dialog_bg = 0x7d000000;
	public static final int clr_dialog_rect = 0xfff7f7f7;
	public static final int clr_dialog_title_bg = 0xff1a70ea;
	public static final int clr_btn_sure_normal = 0xff1a70ea;
	public static final int clr_btn_sure_press = 0xff0d3f8a;
	public static final int clr_btn_cancel_normal = 0xff9e9e9e;
	public static final int clr_btn_cancel_press = 0xff616161;
}
