package android.support.v4.view.a;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the support library provider whose static methods q calls. */
class l {

	static boolean c() {
		return false;
	}

	/** Nodes found for a text search; this stand-in's provider has none. */
	static List d() {
		return new ArrayList();
	}

	static void b() {
	}

	static void e() {
	}
}
