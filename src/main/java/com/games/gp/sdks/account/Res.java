/*
 * Collects the resource locations and lookup keys used by the account UI, grouped into nested
 * classes by kind. Folder prefixes are combined into full image paths in drawable, string holds
 * keys for entries in a localization XML, and color and id hold fixed int values. getString
 * creates the LocalizeUtil instance from the bundled localize.xml stream the first time none
 * exists, then resolves a key through it. isLanguageKey compares the device default locale with a
 * given locale. Every member is a static constant, so values are fixed when the class loads and
 * are shared by all callers.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Logger;

import java.io.InputStream;
import java.util.Locale;

public class Res {

	/**
	 * Prefix for the drawable paths and the localize file below; getString opens such paths
	 * through the class loader, so they are relative to the classpath root, not to the assets
	 * folder itself.
	 */
	private final static String PATH_RES = "assets/";

	private final static String PATH_XML = PATH_RES;

	/**
	 * These folder names carry no "assets/" prefix, unlike the PATH_DRAWABLE_* forms below, which
	 * combine the same folders with PATH_RES.
	 */
	public final static String PATH_CENTER = "center/";
	public final static String PATH_ACTIVITY = "activity/";
	public final static String PATH_MAIL = "mail/";
	public final static String PATH_ADIMG = "adImg/";
	public final static String PATH_ANIMATION = "animation/";
	/**
	 * Resolves to "assets/pic/", the folder for the shared images such as buttons, the loading
	 * background and toast parts.
	 */
	public final static String PATH_DRAWABLE = PATH_RES + "pic/";

	public final static String PATH_DRAWABLE_CENTER = PATH_RES + "center/";
	public final static String PATH_DRAWABLE_ACTIVITY = PATH_RES + "activity/";
	public final static String PATH_DRAWABLE_MAIL = PATH_RES + "mail/";
	public final static String PATH_DRAWABLE_AD = PATH_RES + "adImg/";
	public final static String PATH_DRAWABLE_ANIMATION = PATH_RES + "animation/";

	public static final class Constants{}

	/**
	 * Each value is a packed ARGB int whose top byte is ff, meaning fully opaque, in the form
	 * Android color setters accept.
	 */
	public final class color {

		/**
		 * 字体颜色 -- 白色
		 */
		public final static int title = 0xffffffff;

		/**
		 * 标签背景色
		 */
		public final static int tab_bg = 0xfff7f3e7;

		/**
		 * 进度条位数
		 */
		public static final int progress_dialog_text = 0xffffffff;

		/**
		 * toast背景色
		 */
		public final static int toast_content = 0xffdcf4fe;
	}

	/**
	 * Each constant's value is identical to its name; the value is a key passed to getString, so
	 * renaming a constant is safe but changing its value breaks the match with localize.xml.
	 */
	public final class string {

		public final static String lab_no_email = "lab_no_email";

		public final static String lab_has_get_reward = "lab_has_get_reward";

		public final static String lab_download_start = "lab_download_start";
		public final static String lab_cancel = "lab_cancel";
		public final static String lab_confirm = "lab_confirm";
		public final static String lab_readied = "lab_readied";
		public final static String lab_free_get = "lab_free_get";
		public final static String lab_not_install_app = "lab_not_install_app";
		public final static String lab_email = "lab_email";
		public final static String lab_download_failed = "lab_download_failed";

		/**
		 * loading
		 */
		public final static String loading = "loading";

		/**
		 * 载入图片
		 */
		public final static String load_image_fail = "load_image_fail";

		/**
		 * 系统通知
		 */
		public final static String lab_notice = "lab_notice";

		public final static String game_ad_activity = "game_ad_activity";

		public final static String game_ad_notice = "game_ad_notice";

		public final static String exit_game_download_failed = "exit_game_download_failed";

		public final static String exit_game_market_failed = "exit_game_market_failed";

		public final static String lab_Close = "lab_Close";

		public final static String lab_notice_info = "lab_notice_info";

		public final static String lab_wait = "lab_wait";

		public final static String lab_download_speed = "lab_download_speed";

		public final static String lab_download_process = "lab_download_process";

		public final static String lab_ad_view_limit = "lab_ad_view_limit";

		public final static String lab_download_cancel = "lab_download_cancel";

		public final static String lab_page_null = "lab_page_null";

		public final static String lab_package_error = "lab_package_error";

		public final static String lab_package_null = "lab_package_null";

		public final static String lab_update_notice = "lab_update_notice";

		public final static String lab_update_tips = "lab_update_tips";

		public final static String lab_update_msg = "lab_update_msg";

		public final static String lab_update_content = "lab_update_content";

		public final static String lab_update_content_gp = "lab_update_content_gp";

		public final static String notice_wifi = "notice_wifi";

		public final static String lab_download_finish = "lab_download_finish";

		public final static String lab_download_continue = "lab_download_continue";

	}

	/**
	 * Fixed integers to be assigned as view ids; lookups by id only find the intended view if each
	 * value is unique within its view hierarchy, so new ids must not reuse any of these values.
	 */
	public final class id {

		
		/**
		 * 公告ListView
		 */
		public final static int listview = 4107;
		
		/**
		 * 公告列表项
		 */
		public final static int item_content = 12307;   //0x00003013
		
		/**
		 * 标签文字
		 */
		public final static int tab_title = 12320; //0x00003020
		
		
		public final static int lay_top = 0x0000100c;
		public final static int lay_center = 0x0000100f;
		public final static int lay_bottom = 0x00001012;
		
		
		public final static int rl_top = 0x00001017;
		public final static int rl_center = 0x0000400c;
		public final static int rl_bottom = 0x00000409;
		
		public final static int shake_loading = 0x00005010;

	}

	public static final class dimen {
	}

	/**
	 * Full paths that can be opened through the class loader as they stand, built from the
	 * PATH_DRAWABLE_* prefixes above, so moving a folder only needs the prefix changed.
	 */
	public final class drawable {
		
		/**
		 * xml res
		 */
		public final static String draw_top_bg = PATH_DRAWABLE + "draw_top_bg.png";
		
		/**
		 * center res
		 */
		//通用顶部背景
		public final static String draw_activity_center_bg = PATH_DRAWABLE_CENTER + "draw_activity_center_bg.png";
		//通用按钮背景
		public final static String draw_btn_background_bg = PATH_DRAWABLE + "draw_btn_ck_bg.png";
		//弹窗确定取消按钮背景
		public final static String draw_btn_confirm_cancel = PATH_DRAWABLE + "draw_btn_confirm_cancel.png";
		//通用按钮
		public final static String draw_btn_yellow = PATH_DRAWABLE + "draw_btn_yellow.png";
		//通用按钮选中后
		public final static String draw_btn_yellow_ck = PATH_DRAWABLE + "draw_btn_yellow_ck.png";
		//通用缓冲背景
		public final static String draw_pb_bg = PATH_DRAWABLE + "draw_pb_bg.png";
		
		/**
		 * activity res
		 */
		public final static String draw_activity_bg = PATH_DRAWABLE_ACTIVITY + "draw_activity_bg.png";
		public final static String draw_activity_chenghao = PATH_DRAWABLE_ACTIVITY + "draw_activity_chenghao.png";
		public final static String draw_activity_guang = PATH_DRAWABLE_ACTIVITY + "draw_activity_guang.png";
		public final static String draw_activity_get = PATH_DRAWABLE_ACTIVITY + "draw_activity_get.png";
		public final static String draw_activity_libao = PATH_DRAWABLE_ACTIVITY + "draw_activity_libao_bg.png";
		public final static String draw_activity_paopao = PATH_DRAWABLE_ACTIVITY + "draw_activity_paopao.png";
		/**
		 * Ends without a file extension, so this is a name prefix that callers complete with a
		 * suffix before loading.
		 */
		public final static String draw_activity_shuzi = PATH_DRAWABLE_ACTIVITY + "draw_activity_shuzi_0";
		public final static String draw_activity_close = PATH_DRAWABLE_ACTIVITY + "draw_activity_close.png";

		/**
		 * mail res
		 */
		public final static String draw_mail_bg = PATH_DRAWABLE_MAIL + "draw_mail_bg.png";
		public final static String draw_mail_bg_landscape = PATH_DRAWABLE_MAIL + "draw_mail_bg_landscape.png";
		public final static String draw_mail_bottom_bg = PATH_DRAWABLE_MAIL + "draw_mail_bottom_bg.png";
		public final static String draw_mail_bottom_bg_landscape = PATH_DRAWABLE_MAIL + "draw_mail_bottom_bg_landscape.png";
		public final static String draw_mail_item_bg_landscape = PATH_DRAWABLE_MAIL + "draw_mail_item_bg_landscape.png";
		public final static String draw_mail_item_read_bg_landscape = PATH_DRAWABLE_MAIL + "draw_mail_item_read_bg_landscape.png";
		public final static String draw_mail_title = PATH_DRAWABLE_MAIL + "draw_mail_title.png";
		public final static String draw_mail_close_btn = PATH_DRAWABLE_MAIL + "draw_mail_close_btn.png";
		public final static String draw_mail_clear_btn = PATH_DRAWABLE_MAIL + "draw_mail_clear_btn.png";
		public final static String draw_mail_detail_bg = PATH_DRAWABLE_MAIL + "draw_mail_detail_bg.png";
		public final static String draw_mail_detail_close = PATH_DRAWABLE_MAIL + "draw_mail_detail_close.png";
		public final static String draw_mail_detail_content_bg = PATH_DRAWABLE_MAIL + "draw_mail_detail_content_bg.png";
		public final static String draw_mail_detail_xiangqing_btn = PATH_DRAWABLE_MAIL + "draw_mail_detail_xiangqing_btn.png";
		public final static String draw_mail_detail_lingqu_btn = PATH_DRAWABLE_MAIL + "draw_mail_detail_lingqu_btn.png";
		public final static String draw_mail_detail_goumai_btn = PATH_DRAWABLE_MAIL + "draw_mail_detail_goumai_btn.png";
		public final static String draw_mail_detail_chakan_btn = PATH_DRAWABLE_MAIL + "draw_mail_detail_chakan_btn.png";
		public final static String draw_mail_detail_canyu_btn = PATH_DRAWABLE_MAIL + "draw_mail_detail_canyu_btn.png";
		public final static String draw_mail_detail_close_btn = PATH_DRAWABLE_MAIL + "draw_mail_detail_close_btn.png";
		
		/**
		 * ad res
		 */
		public final static String draw_ad_top_9 = PATH_DRAWABLE_AD + "ad_top.9.png";
		public final static String draw_ad_bg = PATH_DRAWABLE_AD + "ad_new_bg.png";
		public final static String draw_ad_baidian = PATH_DRAWABLE_AD + "ad_baidian.png";
		public final static String draw_ad_heidian = PATH_DRAWABLE_AD + "ad_heidian.png";
		public final static String draw_ad_close = PATH_DRAWABLE_AD + "chacha.png";
		public final static String draw_ad_title = PATH_DRAWABLE_AD + "ad_title.png";
		public final static String draw_ad_title_landscape = PATH_DRAWABLE_AD + "ad_title_landscape.png";
		public final static String draw_ad_content_landscape = PATH_DRAWABLE_AD + "ad_content_landscape.png";
		public final static String draw_ad_close_landscape = PATH_DRAWABLE_AD + "ad_close_landscape.png";
		public final static String draw_translate = PATH_DRAWABLE_AD + "translate.png";
		public final static String draw_ad_loading = PATH_DRAWABLE_AD + "ad_loading.png";
		public final static String draw_browser_bg = PATH_DRAWABLE_AD + "draw_browser_bg.png";
		/**
		 * Spelled out in full and points to the ad/ folder rather than adImg/, so it does not
		 * follow PATH_DRAWABLE_AD if that prefix changes.
		 */
		public final static String draw_shell_close = "assets/ad/shell_close.png";
		
		/**
		 * animation res
		 */
		public final static String draw_animation_center_gif = PATH_DRAWABLE_ANIMATION + "draw_animation_center.gif";
		/**
		 * Like draw_animation_prop below, this is a prefix that callers extend with a suffix to
		 * name the actual frame file.
		 */
		public final static String draw_animation_font = PATH_DRAWABLE_ANIMATION + "draw_animation_font_";
		public final static String draw_animation_guang = PATH_DRAWABLE_ANIMATION + "draw_animation_guang.png";
		public final static String draw_animation_btn = PATH_DRAWABLE_ANIMATION + "draw_animation_btn.png";
		public final static String draw_animation_prop = PATH_DRAWABLE_ANIMATION + "draw_animation_prop_";
		public final static String draw_animation_paopao = PATH_DRAWABLE_ANIMATION + "draw_animation_paopao.png";
		public final static String draw_animation_zuanshi = PATH_DRAWABLE_ANIMATION + "draw_animation_zuanshi.png";
		
		/**
		 * toast res
		 */
		public final static String draw_toast_bottom = PATH_DRAWABLE + "toast_bottom.png";
		public final static String draw_toast_top = PATH_DRAWABLE + "toast_top.png";
		public final static String draw_toast_center_v = PATH_DRAWABLE + "toast_center_v.png";
		
	}

	/**
	 * localize is private, so the only code that reads it is getString in this class.
	 */
	public static final class xml {
		
		/**
		 * 多语言文件名
		 */
		private final static String localize = PATH_XML + "localize.xml";
		
	}
	
	/**
	 * Builds "language_COUNTRY" from the device default locale and compares it with
	 * baseLocal.toString(); for example a default of en-US gives "en_US", which matches Locale.US
	 * and returns true. A base locale that has only a language, such as "en", never matches
	 * because the built key always contains the underscore. The ctx argument does not take part in
	 * the comparison.
	 */
	public final static boolean isLanguageKey(Context ctx, Locale baseLocal){
		String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String key = lang + "_" + country;
        if(baseLocal.toString().equals(key)){
        	return true;
        }
        return false;
	}

	/**
	 * Looks a key up in the localization table and returns its text, or null when the lookup
	 * fails.
	 */
	public final static String getString(Context ctx, String key) {
		String s = null;
		try {
			LocalizeUtil lu = LocalizeUtil.getInstance(ctx);
			// A null instance means localize.xml has not been loaded yet, so the first call pays
			// for opening and parsing the file and later calls reuse the instance.
			if (lu == null) {
				InputStream is = Res.class.getClassLoader()
						.getResourceAsStream(xml.localize);
				LocalizeUtil.getInstance(ctx, is);
				// The stream is closed as soon as getInstance(ctx, is) returns, so that call must
				// finish reading it before returning.
				is.close();
			}
			// Fetches the instance again rather than reusing lu, because lu is still null on the
			// first call.
			s = LocalizeUtil.getInstance(ctx).getValueByKey(key);
		} catch (Exception ex) {
			// Any failure while loading or looking up is logged and swallowed, so callers must
			// handle a null result.
			Logger.printStackTrace(ex);
		}

		return s;
	}
}
