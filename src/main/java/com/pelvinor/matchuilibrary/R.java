package com.pelvinor.matchuilibrary;

public final class R {
  public static final class color {
    public static final int colorAccent = 2131689526;
    public static final int colorPrimary = 2131689527;
    public static final int colorPrimaryDark = 2131689528;
  }

  public static final class drawable {
    public static final int ic_launcher_background = 2130839615;
    public static final int ic_launcher_foreground = 2130839616;
  }

  public static final class id {
    public static final int originType = 2131755222;
    public static final int ratioType = 2131755223;
    public static final int scaleType = 2131755224;
  }

  public static final class mipmap {
    public static final int ic_launcher = 2130903040;
    public static final int ic_launcher_round = 2130903041;
  }

  public static final class string {
    public static final int app_name = 2131296691;
  }

  public static final class styleable {
    public static final int[] BadgeTextView = { 2130772213, 2130772214, 2130772215, 2130772216, 2130772217 };
    public static final int BadgeTextView_normalBackgroundColor = 0;
    public static final int BadgeTextView_pressedBackgroundColor = 1;
    public static final int BadgeTextView_textSizeHorizionRatio = 4;
    public static final int BadgeTextView_textSizeVerticalRatio = 3;
    public static final int BadgeTextView_unableBackgroundColor = 2;
    public static final int[] RatioMarginLayout = { 2130772515, 2130772516, 2130772517, 2130772518, 2130772519, 2130772520, 2130772521, 2130772522, 2130772523, 2130772524, 2130772525, 2130772526, 2130772527, 2130772528, 2130772529, 2130772530 };
    public static final int RatioMarginLayout_DesignScreenHeight = 15;
    public static final int RatioMarginLayout_DesignScreenWidth = 14;
    public static final int RatioMarginLayout_baseWidth = 1;
    public static final int RatioMarginLayout_bottomMarginDesign = 8;
    public static final int RatioMarginLayout_bottomPaddingDesign = 13;
    public static final int RatioMarginLayout_heightDesign = 4;
    public static final int RatioMarginLayout_leftMarginDesign = 5;
    public static final int RatioMarginLayout_leftPaddingDesign = 10;
    public static final int RatioMarginLayout_matchType = 0;
    public static final int RatioMarginLayout_paddingDesign = 9;
    public static final int RatioMarginLayout_ratioValue = 2;
    public static final int RatioMarginLayout_rightMarginDesign = 7;
    public static final int RatioMarginLayout_rightPaddingDesign = 12;
    public static final int RatioMarginLayout_topMarginDesign = 6;
    public static final int RatioMarginLayout_topPaddignDesign = 11;
    public static final int RatioMarginLayout_widthDesign = 3;
  }

  public static final class attr {
    public static final int DesignScreenHeight = 2130772530;
    public static final int DesignScreenWidth = 2130772529;
    public static final int baseWidth = 2130772516;
    public static final int bottomMarginDesign = 2130772523;
    public static final int bottomPaddingDesign = 2130772528;
    public static final int heightDesign = 2130772519;
    public static final int leftMarginDesign = 2130772520;
    public static final int leftPaddingDesign = 2130772525;
    public static final int matchType = 2130772515;
    public static final int normalBackgroundColor = 2130772213;
    public static final int paddingDesign = 2130772524;
    public static final int pressedBackgroundColor = 2130772214;
    public static final int ratioValue = 2130772517;
    public static final int rightMarginDesign = 2130772522;
    public static final int rightPaddingDesign = 2130772527;
    public static final int textSizeHorizionRatio = 2130772217;
    public static final int textSizeVerticalRatio = 2130772216;
    public static final int topMarginDesign = 2130772521;
    public static final int topPaddignDesign = 2130772526;
    public static final int unableBackgroundColor = 2130772215;
    public static final int widthDesign = 2130772518;
  }
}
