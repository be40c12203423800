package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host configuration: lets the framework's own TabHost create each tab's activity. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
