package com.lorsalix.cfchat;

public final class R {
	public static final class style {
		public static final int status_bar_font=0x7f050000;
		public static final int topic_font_active=0x7f050001;
		public static final int topic_font_inactive=0x7f050002;
		
		public static final int chat_self_font=0x7f050003;
		public static final int chat_notself_font=0x7f050004;
		public static final int chat_expiring_font=0x7f050005;
	}
	public static final class string {
		public static final int app_name=0x7f040000;
		public static final int chat_activity_name=0x7f040001;
		public static final int send_label=0x7f040002;
		public static final int editmsg_start=0x7f040003;
		public static final int no_chat_data=0x7f040004;
		public static final int label_send_button=0x7f040005;
		public static final int tagged_chat_color=0x7f040006;
		public static final int activated_topic_color=0x7f040007;
		public static final int topic_beep_color=0x7f040008;
		public static final int notself_chat_bg_color=0x7f040009;
	}
	public static final class id {
		// root relative layout
		public static final int input_rellayout=0x7f060000;
		
		// input relative layout
		public static final int send_button=0x7f060001;
		public static final int edit_msg=0x7f060002;
		

		public static final int frag_linlayout=0x7f060003;

		public static final int topic_list_fragment=0x7f060004;
		
		public static final int chat_list_fragment=0x7f060005;
	}
	public static final class drawable {
		public static final int connected_1=0x7f020000;
	}
	public static final class layout {
		public static final int chat_layout=0x7f030000;
		public static final int chat_row_expiring=0x7f030001;
		public static final int chat_row_notself=0x7f030002;
		public static final int chat_row_self=0x7f030003;
		
		public static final int main=0x7f030004;
		
		public static final int topic_layout=0x7f030005;
		public static final int topic_row_active=0x7f030006;
		public static final int topic_row_inactive=0x7f030007;
	}
	public static final class attr {
	}
}
