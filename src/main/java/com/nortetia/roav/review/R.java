package com.nortetia.roav.review;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static final int dialog_image_layout = 0x7f0c0057;
    }

    public static final class id {
        private id() {
        }


        public static final int iv_close = 0x7f090134;
        public static final int iv_dialog = 0x7f090137;
    }

    public static final class mipmap {

        public static final int selete_n = 0x7f0e0199;
        public static final int selete_p = 0x7f0e019a;
    }

    public static final class style {
        public static final int dialog = 0x7f11022e;
    }

    public static final class drawable {
        public static final int close_dialog_btn_selector = 0x7f08008c;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f100048;
    }
}
