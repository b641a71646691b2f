/*
 * Sets the application as the first Constant.nowContext and hands it to the Umeng and GalleryFinal
 * libraries at startup.
 */
package icl.com.yrqz.base;

import android.app.Application;

import cn.finalteam.galleryfinal.GalleryFinal;

import com.umeng.socialize.utils.ContextUtil;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Constant.nowContext = this;
        ContextUtil.setContext(this);
        GalleryFinal.init(this);
    }
}
