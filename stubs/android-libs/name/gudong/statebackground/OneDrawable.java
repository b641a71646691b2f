// Stand-in for statebackground (name.gudong.statebackground): pressed = a darker copy of the drawable, normal = it.
package name.gudong.statebackground;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class OneDrawable {
    public static Drawable createBgDrawable(Context context, int res) {
        Drawable pressed = context.getDrawable(res).mutate();
        pressed.setColorFilter(0xFFB0B0B0, PorterDuff.Mode.MULTIPLY);
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, pressed);
        d.addState(new int[0], context.getDrawable(res));
        return d;
    }
}
