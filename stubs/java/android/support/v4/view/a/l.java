package android.support.v4.view.a;

/** Stand-in for the support library provider whose static methods q calls. */
class l {

	static boolean c() {
		return false;
	}

	static void d() {
	}

	static void b() {
	}

	static void e() {
	}
}
