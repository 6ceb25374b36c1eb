package android.support.v13.app;

import android.app.Fragment;
import android.os.Build;

/**
 * Stand-in for the support library's fragment compat under its short name: hands menu visibility
 * and the user-visible hint on to the implementation for the SDK level.
 */
public final class a {

	private static final b IMPL = Build.VERSION.SDK_INT >= 15 ? new e()
			: Build.VERSION.SDK_INT >= 14 ? new d() : new b();

	public static void a(Fragment fragment, boolean menuVisible) {
		IMPL.a(fragment, menuVisible);
	}

	public static void b(Fragment fragment, boolean isVisibleToUser) {
		IMPL.b(fragment, isVisibleToUser);
	}
}
