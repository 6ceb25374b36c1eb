/*
 * Plain holder that groups a string, a class, a bundle and a fragment.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.os.Bundle;

final class j {
	String a;

	Class b;

	Bundle c;

	Fragment d;
}
