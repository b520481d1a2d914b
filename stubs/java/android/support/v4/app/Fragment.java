// Stand-in for Fragment of the pre-AndroidX support library (com.android.support:support-v4,
// not served here): ARouter 1.5.2 tests a routed fragment against this class and sets its
// arguments. The app's fragments are AndroidX ones, never this class, so ARouter hands them back
// without arguments; ARouterUtil gives them the route's extras.
package android.support.v4.app;

import android.os.Bundle;

public class Fragment {

    private Bundle arguments;

    public void setArguments(Bundle args) {
        this.arguments = args;
    }
}
