/*
 * Read-only holder for one apply-success promotion's package name, image address, title and text;
 * nothing in the class sets the fields, so each stays null until filled from outside.
 */
package mobi.rennovik.ezweather.widget.mul_store.data;

/**
 * The promotion the remote config value Lwp_Applysuccess_ad describes.
 */
public class ApplySuccessAdBean {
    private String pkgName;
    private String imgUrl;
    private String title;
    private String content;

    public String getPkgName() {
        return pkgName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
