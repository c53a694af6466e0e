/*
 * Application subclass that, after the base push-library setup, initialises Constants with this
 * application.
 */
package com.do1.thzhd.baidupush;

import com.baidu.frontia.FrontiaApplication;
import com.do1.thzhd.util.Constants;

public class DemoApplication extends FrontiaApplication {
    
    @Override
    public void onCreate() {
        super.onCreate();
        Constants.init(this);
       
    }
}
