/*
 * At process start, initialises the utility library and stores the screen's pixel width and height
 * in Variable.
 */
package cn.zendelio.pcyn;

import android.app.Application;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;

import utils.Variable;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        Variable.WIDTH = ScreenUtils.getScreenWidth();
        Variable.HEIGHT = ScreenUtils.getScreenHeight();
    }
}
