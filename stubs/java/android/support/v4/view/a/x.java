package android.support.v4.view.a;

import java.util.List;

/** Stand-in for the support library interface that q implements. */
interface x {

	boolean a();

	List b();

	Object c();

	Object d();
}
