package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host configuration: lets the framework's own TabHost.TabSpec keep its indicator and content. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
