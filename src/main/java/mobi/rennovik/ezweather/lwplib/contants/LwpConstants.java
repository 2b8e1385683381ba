package mobi.rennovik.ezweather.lwplib.contants;

import mobi.rennovik.ezweather.lwp.commonlib.constants.BaseConstants;

/**
 * Settings the wallpaper engines and the sensor renderer read.
 */
public class LwpConstants {

    public static final int ENGINE_TYPE_CODE = BaseConstants.ENGINE_TYPE_CODE;
    public static final String videoName = BaseConstants.videoName;

    /**
     * Animation and background assets of the gif engine (type 7); not shipped with this app.
     */
    public static final String gifName = "touch.gif";
    public static final String gifBg = "gif_bg.png";

    /**
     * Share of a layer image that each plane shows across and down (1 = the whole image).
     */
    public static final float tX_1 = 1.0f;
    public static final float tY_1 = 1.0f;
    /**
     * Multiplies the sensor offset a plane is moved by.
     */
    public static final float sens = 1.0f;

    /**
     * Design mode: layers are read from the three files below instead of the assets, so a designer
     * can try new images without a new build.
     */
    public static final boolean APP_FOR_DESIGN = false;
    public static final String WALL_PAPER_IMAGE_PATH_ONE = "/sdcard/lwp_design/layer_1.png";
    public static final String WALL_PAPER_IMAGE_PATH_TWO = "/sdcard/lwp_design/layer_2.png";
    public static final String WALL_PAPER_IMAGE_PATH_THREE = "/sdcard/lwp_design/layer_3.png";
}
