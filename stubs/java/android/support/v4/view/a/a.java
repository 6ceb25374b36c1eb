package android.support.v4.view.a;

/** Stand-in for the support library action whose a() q collects. */
class a {

	Object a() {
		return null;
	}
}
