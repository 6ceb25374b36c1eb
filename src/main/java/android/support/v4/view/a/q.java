/*
 * Implements x by calling static methods of l. b() builds a new list with the result of calling
 * a() on each element of l.d(), cast to a. c() and d() call l.b() and l.e(), and both return null.
 */
package android.support.v4.view.a;

import java.util.ArrayList;
import java.util.List;

final class q implements x {

    final p b;

    final l a;

    q(p parentParam, l providerParam) {
        b = parentParam;
        a = providerParam;
    }

    @Override
    public final boolean a() {
        return l.c();
    }

    @Override
    public final List b() {
        List infoList = l.d();
        List actionList = new ArrayList();
        int size = infoList.size();
        // An empty list from l.d() yields an empty result list.
        for (int index = 0; index < size; index++) {
            actionList.add(((a) infoList.get(index)).a());
        }
        return actionList;
    }

    @Override
    public final Object c() {
        l.b();
        return null;
    }

    @Override
    public final Object d() {
        l.e();
        return null;
    }
}
