/*
 * Drives a ViewPager of MetroFragment pages from a list of Page and keeps a SlideTabLayout in step
 * with it. getItem creates fragments on demand and caches them by position. instantiateItem adds
 * them to the fragment manager itself and attaches their views. destroyItem only tells a fragment
 * to release its item backgrounds, so cached fragments stay added and are reused. Selecting a page
 * updates the tab and refreshes that fragment. A tab change moves the pager with tabSwitching
 * raised, so onPageSelected can tell the two sources apart. insertPage, removePage and replacePage
 * edit the page list, the tab strip and the fragment cache together.
 */
package com.alvilin.launcher.metro;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.widget.SlideTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MetroAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, SlideTabLayout.TabChangeListener {
    private final String tag = "MetroAdapter";
    
    /**
     * True only while onTabChange is inside setCurrentItem, which lets onPageSelected know the
     * move came from the tab strip.
     */
    private boolean tabSwitching;

    private FragmentManager fragmentManager;

    private List<Page> pages;

    /**
     * Keyed by position; entries are never shifted on insert, and removePage drops the entry at
     * its position and moves later entries down by one.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    private Context context;

    private ViewPager viewPager;

    private SlideTabLayout tabLayout;

    /**
     * The last selected position. It changes only at the end of onPageSelected, after its old
     * value has been used.
     */
    private int currentPosition = 0;

    /**
     * Set by replacePage and consumed by the next onTabChange, which then refreshes the fragment
     * that was showing.
     */
    private boolean pagesChanged = false;

    /**
     * Bound to the looper of the constructing thread, so the adapter must be built on a looper
     * thread such as the main thread.
     */
    private Handler handler = new Handler();

    public MetroAdapter(FragmentActivity frag, ViewPager vp, SlideTabLayout indicator) {
        super(frag.getSupportFragmentManager());
        fragmentManager = frag.getSupportFragmentManager();
        this.context = frag;
        this.viewPager = vp;
        this.tabLayout = indicator;
        viewPager.setOnPageChangeListener(this);
        tabLayout.setOnTabChangedListener(this);
    }

    /**
     * Compares the map's size against the position: with fragments at keys 0 and 1 and
     * currentPosition 1, the check passes. A missing entry or a non-MetroFragment fails in the
     * cast or the call and is caught.
     */
    public void resetCurrentFragment() {
        try {
            if (fragments.size() > currentPosition) {
                MetroFragment metro = (MetroFragment) fragments.get(currentPosition);
                metro.resetLastIndex();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces in place without notifyDataSetChanged. A position out of range throws at the first
     * get and is caught, so nothing changes.
     */
    public void replacePage(final int position, Page p) {
        try {
            boolean notChanged = pages != null && pages.get(position).equals(p);
            
            if (!notChanged) {
                if (pages == null) {
                    pages = new ArrayList<Page>();
                }
                pages.set(position, p);
                if(fragments != null){
                    Fragment f = fragments.get(position);
                    if(f != null && f instanceof MetroFragment){
                        MetroFragment metro = (MetroFragment)f;
                        // Passes true only for pages that are not selected, which swap their data
                        // at once. The selected page keeps its old content until its next
                        // checkPage.
                        metro.replacePage(position != currentPosition, p);
                    }
                }
                if (tabLayout != null) {
                    tabLayout.replace(position, p);
                }
                pagesChanged = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the caller's list object, so later insertPage and removePage calls change that same
     * list. A list equal to the current one is ignored.
     */
    public void setPages(List<Page> pages) {
        if (pages != null && !pages.equals(this.pages)) {
            this.pages = pages;
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the selected fragment with its page. A missing or non-MetroFragment entry at
     * currentPosition is caught.
     */
    public void checkCurrentPage() {
        try {
            if (fragments.size() > 0 && pages != null && pages.size() > 0) {
                MetroFragment metro = (MetroFragment) fragments.get(currentPosition);
                metro.checkPage(pages.get(currentPosition));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pages.add throws for a position outside 0..size, and that is not caught. Only the tab update
     * and the pager notification are guarded.
     */
    public void insertPage(int position, Page p) {
        if (pages == null) {
            pages = new ArrayList<Page>();
        }
        pages.add(position, p);
        Log.d(tag, "insetPage~~");
        try {
            if (tabLayout != null) {
                tabLayout.insert(position, p);
                tabLayout.requestLayout();;
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with four pages, removing position 1 drops entry 1, then moves 2 to 1 and 3 to 2.
     * The loop bound is taken before pages.remove shrinks the list.
     */
    public void removePage(int position, Page p) {
        if (pages != null && (pages == null || position < pages.size())) {
            Log.d(tag, "removePage~~");
            try {
                if (fragments != null) {
                    Fragment f = fragments.get(position);
                    if (f != null && f instanceof MetroFragment) {
                        fragments.remove(position);
                    }
                    int size = pages.size();
                    for (int i = position + 1; i < size; i++) {
                        Fragment next = fragments.remove(i);
                        if (next != null) {
                            fragments.put(i - 1, next);
                        }
                    }
                }
                pages.remove(position);
                if(tabLayout != null){
                    tabLayout.remove(position, p);
                    tabLayout.requestLayout();
                }
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * super is not called, so the fragment stays added to the manager and stays cached for reuse
     * by getItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("MetroFragment", "destroyItem~~~~~~~~" + position);
        // The passed object is used, so only a fragment that was instantiated is told it is
        // leaving.
        Fragment fragment = (Fragment) object;
        if (fragment != null && fragment instanceof MetroFragment) {
            MetroFragment metro = (MetroFragment) fragment;
            metro.onDestroyItemView();
        }
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    /**
     * Returns the cached fragment when there is one. A new one gets the page and index as
     * arguments, which MetroFragment reads in onCreateView. With no page list and no cached
     * fragment, it returns null.
     */
    @Override
    public Fragment getItem(int position) {
        Log.d("MetroFragment", "getItem~~~~~~~~" + position);
        Fragment item = fragments.get(new Integer(position));
        Page page = null;
        if(pages != null){
            page = pages.get(position);
        }
        if (item != null || page == null) {
            return item;
        }

        Bundle b = new Bundle();
        b.putParcelable("page", page);
        b.putInt("index", position);
        item = Fragment.instantiate(context, MetroFragment.class.getName(), b);
        fragments.put(new Integer(position), item);
        // Only the fragment at position 0 is marked to take focus once its view is created.
        if (position == 0 && item != null) {
            ((MetroFragment) item).requestFocus();
        }
        return item;
    }

    /**
     * Replaces FragmentPagerAdapter's attach and detach with a plain add, using the class simple
     * name as the tag. onInstantiateView runs before the add, so a new fragment has no page data
     * yet at that moment.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment item = this.getItem(position);

        Log.d("MetroFragment", "instantiateItem~~~~~~~~" + position + (item == null));

        if (item == null) {
            return null;
        }

        if(item instanceof MetroFragment){
            ((MetroFragment)item).onInstantiateView();
        }

        if (!item.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(item, item.getClass().getSimpleName());
            ft.commitAllowingStateLoss();
            // Running the add at once makes onCreateView happen now, so the getView check below
            // sees the view.
            fragmentManager.executePendingTransactions(); // Ensure the fragment
                                                          // gets added as a
                                                          // child
        }

        // Only a view with no parent is added, because a reused fragment's view may still be
        // attached.
        if (item.getView() != null && item.getView().getParent() == null) {
            container.addView(item.getView());
        }

        return item;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * If the fragment at this position is missing or is not a MetroFragment, the refresh fails and
     * is logged, but the tab sync and the scroll reset still run.
     */
    @Override
    public void onPageSelected(final int position) {
       if (tabLayout.getCurrentTab() != position) {
           tabLayout.setCurrentTab(position);
       }
        
        Log.d("MetroFragment", "onPageSelected~~~~~~~~" + position);
        try {
            ((MetroFragment) fragments.get(position)).checkPage(pages.get(position));
        } catch (Exception e) {
            Log.e("MetroAdapter", "fragments = " + fragments + "mPages = " + pages);
            e.printStackTrace();
        }
        
        // Only for a move to the left that came from the tab strip. Example: currentPosition 3 and
        // tab 1 scroll both page 1 and page 3 back to their start.
        if (tabSwitching && position < currentPosition) {
            MetroFragment  p = (MetroFragment) fragments.get(new Integer(position));
            if (p != null) {
                p.scrollToLeft();
            }
            p = (MetroFragment) fragments.get(new Integer(currentPosition));
            if (p != null) {
                p.scrollToLeft();
            }
        }

        currentPosition = position;
    }

    /**
     * currentPosition still holds the page shown before the switch, so the delayed check refreshes
     * that page, with the Page captured when it was scheduled, 500 ms later.
     */
    @Override
    public void onTabChange(SlideTabLayout indicator, View tab, int current) {
        try {
            if (pagesChanged) {
                pagesChanged = false;
                if (fragments != null) {
                    Fragment f = fragments.get(new Integer(currentPosition));
                    if (f != null && f instanceof MetroFragment) {
                        final MetroFragment metro = (MetroFragment)f;
                        final Page page = pages.get(currentPosition);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                metro.checkPage(page);
                            }
                        }, 500);
                    }
                }
            }
            // Reads the tab layout's current tab rather than the current argument.
            int c = tabLayout.getCurrentTab();
            tabSwitching = true;
            if (viewPager.getCurrentItem() != c) {
                viewPager.setCurrentItem(c);
            }
            tabSwitching = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
