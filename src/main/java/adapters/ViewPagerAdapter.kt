package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pages of a home's pager: one fragment per bottom tab, titled with the tab's name.
 */
class ViewPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String?>()

    fun addFragment(fragment: Fragment, title: String?) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]

    /** The page of the tab with this name, or -1. */
    fun getTabPosition(title: String?): Int = titles.indexOf(title)

    companion object {
        /** The fragment the fragment manager already holds for this pager's page, as after recreation. */
        @JvmStatic
        fun findFragment(fragmentManager: FragmentManager, viewId: Int, position: Int): Fragment? =
            fragmentManager.findFragmentByTag("android:switcher:$viewId:$position")
    }
}
