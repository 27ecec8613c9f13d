/*
 * Stand-in for the support library's FragmentPagerAdapter (android.support.v4.b.x): the pages
 * of a ViewPager, one fragment each, added through the given fragment manager.
 */
package android.support.v4.b;

public abstract class x {
    private final s fragmentManager;

    public x(s fm) {
        this.fragmentManager = fm;
    }

    /** getItem(int) */
    public abstract n a(int position);

    /** getCount() */
    public abstract int b();

    /** getPageTitle(int) */
    public CharSequence b(int position) {
        return null;
    }

    /** The fragment manager the pager adds the pages through. */
    public s getFragmentManager() {
        return fragmentManager;
    }
}
