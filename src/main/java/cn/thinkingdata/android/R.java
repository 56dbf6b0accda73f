package cn.thinkingdata.android;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int thinking_analytics_tag_view_fragment_name = 2131362249;
        public static final int thinking_analytics_tag_view_id = 2131362250;
        public static final int thinking_analytics_tag_view_ignored = 2131362251;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 2131362252;
        public static final int thinking_analytics_tag_view_properties = 2131362253;
        public static final int thinking_analytics_tag_view_value = 2131362254;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886179;

        private string() {
        }
    }
}
