package android.support.v4.view;

/**
 * Stand-in for the support library's page change listener under its short name.
 */
public interface cg {

	/** A page scrolls by the offset. */
	void a(int position, float positionOffset);

	/** A page becomes the current one. */
	void a_(int position);

	/** The scroll state changes. */
	void b(int state);
}
