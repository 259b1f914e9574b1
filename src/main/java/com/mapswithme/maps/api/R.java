package com.mapswithme.maps.api;

public final class R {
	private R() {}
	

	public static final class layout {
		private layout() {}
		public static final int dlg_install_mwm = 0x7f0a0033;
	}

	public static final class id {
		private id() {}
		public static final int btn_pro = 0x7f08001c;
	}

	public static final class drawable {
		private drawable() {}
		public static final int background_pattern = 0x7f07003c;
		public static final int btn_back_gray = 0x7f070040;
		public static final int btn_back_gray_active = 0x7f070041;
		public static final int btn_back_green = 0x7f070042;
		public static final int btn_back_green_active = 0x7f070043;
		public static final int btn_gray_selector = 0x7f070044;
		public static final int btn_green_selector = 0x7f070045;
		public static final int gray = 0x7f070062;
		public static final int green = 0x7f070063;
		public static final int overflow = 0x7f070087;
		public static final int pattern = 0x7f070088;
		public static final int shadow = 0x7f07008f;
	}

	public static final class style {
		private style() {}
		public static final int promoButton = 0x7f0e015e;
	}
	
	public static final class string {
		private string() {}
		public static final int down_pro = 0x7f0d00b5;
		public static final int mwm_should_be_installed = 0x7f0d00f5;
		public static final int url_pro = 0x7f0d0165;
	}
}
