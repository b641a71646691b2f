package com.qualerix.map;

import android.support.v4.app.FragmentActivity;

/**
 * 继承它
 * 
 */
public  class MapFragmetAcitvity extends FragmentActivity {
   
}
