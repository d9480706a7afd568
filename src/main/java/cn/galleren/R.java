package cn.galleren;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int image_viewer_black_deep = 2131099793;
        public static final int image_viewer_transparent = 2131099794;

        private color() {
        }
    }

    public static final class dimen {
        public static final int imgeviewer_margin = 2131165321;

        private dimen() {
        }
    }

    public static final class id {
        public static final int dialog_image = 2131296376;
        public static final int layout = 2131296460;
        public static final int progressBar_layout = 2131296530;
        public static final int viewpager = 2131296717;

        private id() {
        }
    }

    public static final class layout {
        public static final int fixed_viewpager = 2131427389;
        public static final int switch_photoview = 2131427486;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689550;

        private string() {
        }
    }

    public static final class style {
        public static final int ThemeFixDialog = 2131755308;

        private style() {
        }
    }
}
