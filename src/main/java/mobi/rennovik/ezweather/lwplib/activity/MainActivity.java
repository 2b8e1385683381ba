package mobi.rennovik.ezweather.lwplib.activity;

/**
 * State the parallax engine reads from the library's screens.
 */
public class MainActivity {

    /**
     * Whether the parallax engine (engine 1) takes touches: a long press then a move asks its
     * renderer to zoom.
     */
    public static boolean isCanTouch = true;
}
