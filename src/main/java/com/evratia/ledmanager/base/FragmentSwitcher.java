package com.evratia.ledmanager.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Collaborate with fragment manager to switch fragment.
 */
public class FragmentSwitcher {
    private final FragmentActivity activity;

    public FragmentSwitcher(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Every fragment except the one tagged fragmentTag is hidden, and the tagged one
     * is shown. Null entries are skipped, and untagged ones count as non-matching.
     * fragmentTag must be non-null once any fragment has a tag.
     */
    public void showOnly(String fragmentTag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment != null) {
                    if (fragment.getTag() != null){
                        if (fragmentTag.equals(fragment.getTag())) {
                            transaction.show(fragment);
                            continue;
                        }
                    }
                    transaction.hide(fragment);
                }
            }
        }

        transaction.commit();
    }

    public void showFragment(String fragmentTag, int containerId, Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragmentTemp = fragments.get(i);
                if (fragmentTemp != null) {
                    if (fragmentTemp.getTag() != null && fragmentTag.equals(fragmentTemp.getTag())) {
                        continue;
                    }
                    transaction.hide(fragmentTemp);
                }
            }
        }

        // The fragment is added under the tag only when none is registered. Otherwise the passed
        // instance, not the one found, is shown, so callers should pass the
        // registered instance.
        if (!hasFragment(fragmentTag)) {
            transaction.add(containerId, fragment, fragmentTag);
        } else {
            transaction.show(fragment);
        }

        transaction.commit();
    }

    public void replaceFragment(String fragmentTag, int containerId, Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragmentTemp = fragments.get(i);
                if (fragmentTemp != null) {
                    if (fragmentTemp.getTag() != null && fragmentTag.equals(fragmentTemp.getTag())) {
                        continue;
                    }
                    transaction.hide(fragmentTemp);
                }
            }
        }

        // An existing tag goes through the three-argument replace, and the passed fragment
        // is shown in either case.
        if (!hasFragment(fragmentTag)) {
            transaction.add(containerId, fragment, fragmentTag);
        } else {
            transaction.replace(containerId, fragment, fragmentTag);
        }
        transaction.show(fragment);

        transaction.commit();
    }

    public boolean hasFragment(String fragmentTag) {
        return findFragment(fragmentTag) != null;
    }

    public Fragment findFragment(String fragmentTag) {
        return activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    public boolean isFragmentVisible(String fragmentTag) {
        // hasFragment is checked first so that isVisible() is never called on null.
        return hasFragment(fragmentTag) && findFragment(fragmentTag).isVisible();
    }
}
