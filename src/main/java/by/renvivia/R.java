package by.renvivia;

public final class R {
    public static final class attr {
        public static final int color = 2130771974;
        public static final int flip = 2130771977;
        public static final int font = 2130771968;
        public static final int progress = 2130771976;
        public static final int rotate = 2130771978;
        public static final int thickness = 2130771975;

        public static final int colorFilter = 2130771969;
        public static final int backgroundColorFilter = 2130771970;

        public static final int roundSize = 2130772011;

        public static final int isMenu = 2130772019;
        public static final int isMovable = 2130772020;
        public static final int isTouchable = 2130772021;

        public static final int enabled = 2130772017;
        public static final int expanded = 2130772016;
        public static final int slideFrom = 2130772015;
        public static final int startScrollDistance = 2130772018;
    }

    public static final class styleable {
        public static final int[] AssetFontEditText = new int[]{attr.font};
        public static final int AssetFontEditText_font = 0;

        public static final int[] AssetFontRadioButton = new int[]{attr.font};
        public static final int AssetFontRadioButton_font = 0;

        public static final int[] AssetFontTextView = new int[]{attr.font};
        public static final int AssetFontTextView_font = 0;

        public static final int[] ColorFilteredImageView = {
                attr.colorFilter,
                attr.backgroundColorFilter
        };
        public static final int ColorFilteredImageView_colorFilter = 0;
        public static final int ColorFilteredImageView_backgroundColorFilter = 1;

        public static final int[] LoadingView = {
                attr.color,
                attr.thickness,
                attr.progress,
                attr.flip,
                attr.rotate
        };
        public static final int LoadingView_color = 0;
        public static final int LoadingView_thickness = 1;
        public static final int LoadingView_progress = 2;
        public static final int LoadingView_flip = 3;
        public static final int LoadingView_rotate = 4;

        public static final int[] RoundRectLazyImage = {
                attr.roundSize
        };
        public static final int RoundRectLazyImage_roundSize = 0;

        public static final int[] SlideMenuLayout = {
                attr.slideFrom,
                attr.expanded,
                attr.enabled,
                attr.startScrollDistance
        };
        public static final int SlideMenuLayout_slideFrom = 0;
        public static final int SlideMenuLayout_expanded = 1;
        public static final int SlideMenuLayout_enabled = 2;
        public static final int SlideMenuLayout_startScrollDistance = 3;

        public static final int[] SlideMenuLayout_Layout = {
                attr.isMenu,
                attr.isMovable,
                attr.isTouchable
        };
        public static final int SlideMenuLayout_Layout_isMenu = 0;
        public static final int SlideMenuLayout_Layout_isMovable = 1;
        public static final int SlideMenuLayout_Layout_isTouchable = 2;
    }

    public static final class id {
        public static final int left = 2131165211;
        public static final int right = 2131165212;
        public static final int top = 2131165213;
        public static final int bottom = 2131165210;
    }
}
