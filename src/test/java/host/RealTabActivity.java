package host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host configuration: lets the framework's own TabActivity run in place of Robolectric's fake. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
