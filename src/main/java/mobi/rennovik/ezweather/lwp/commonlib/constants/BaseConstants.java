package mobi.rennovik.ezweather.lwp.commonlib.constants;

/**
 * What this wallpaper app is built from: which engine BaseWallpaper runs and the assets it draws.
 */
public class BaseConstants {

    /**
     * Engine picked by BaseWallpaper.onCreateEngine: 1 parallax, 2 camera, 3 video, 4 and 11
     * sensor parallax, 5 custom surface, 6 custom GL, 7 gif. This app runs 11.
     */
    public static final int ENGINE_TYPE_CODE = 11;

    /**
     * Asset played by the video engine (type 3); not shipped, this app does not use that engine.
     */
    public static final String videoName = "video.mp4";

    /**
     * Layer images in assets, back to front; the sensor renderer makes one plane of each.
     */
    public static final String[] imagePaths = {"layers/layer_back.png", "layers/layer_middle.png", "layers/layer_front.png"};
}
