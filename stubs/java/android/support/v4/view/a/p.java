package android.support.v4.view.a;

/** Stand-in for the support library class that q keeps as its parent. */
class p {
}
