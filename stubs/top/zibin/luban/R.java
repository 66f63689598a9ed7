// Stand-in for the R class of Luban (an image compression library). The app reads its app_name,
// which is the app's own name here.
package top.zibin.luban;

public final class R {
    public static final class string {
        public static final int app_name = com.gensee.eschool.R.string.app_name;
    }
}
