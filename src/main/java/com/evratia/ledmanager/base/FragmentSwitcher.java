package com.evratia.ledmanager.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.app.u;

import java.util.List;

/**
 * Collaborate with fragment manager to switch fragment.
 */
public class FragmentSwitcher {
    private final k fragmentManager;

    public FragmentSwitcher(k fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Every fragment except the one tagged fragmentTag goes to transaction.b, and the tagged one
     * goes to transaction.c. Null entries are skipped, and untagged ones count as non-matching.
     * fragmentTag must be non-null once any fragment has a tag.
     */
    public void showOnly(String fragmentTag) {
        u transaction = fragmentManager.f().a();

        List<Fragment> fragments = fragmentManager.f().d();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment != null) {
                    if (fragment.b() != null){
                        if (fragmentTag.equals(fragment.b())) {
                            transaction.c(fragment);
                            continue;
                        }
                    }
                    transaction.b(fragment);
                }
            }
        }

        transaction.b();
    }

    public void showFragment(String fragmentTag, int containerId, Fragment fragment) {
        u transaction = fragmentManager.f().a();

        List<Fragment> fragments = fragmentManager.f().d();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragmentTemp = fragments.get(i);
                if (fragmentTemp != null) {
                    if (fragmentTemp.b() != null && fragmentTag.equals(fragmentTemp.b())) {
                        continue;
                    }
                    transaction.b(fragmentTemp);
                }
            }
        }

        // The fragment is added under the tag only when none is registered. Otherwise the passed
        // instance, not the one found, goes to transaction.c, so callers should pass the
        // registered instance.
        if (!hasFragment(fragmentTag)) {
            transaction.a(containerId, fragment, fragmentTag);
        } else {
            transaction.c(fragment);
        }

        transaction.b();
    }

    public void replaceFragment(String fragmentTag, int containerId, Fragment fragment) {
        u transaction = fragmentManager.f().a();

        List<Fragment> fragments = fragmentManager.f().d();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragmentTemp = fragments.get(i);
                if (fragmentTemp != null) {
                    if (fragmentTemp.b() != null && fragmentTag.equals(fragmentTemp.b())) {
                        continue;
                    }
                    transaction.b(fragmentTemp);
                }
            }
        }

        // An existing tag goes through the three-argument transaction.b, and the passed fragment
        // goes to transaction.c in either case.
        if (!hasFragment(fragmentTag)) {
            transaction.a(containerId, fragment, fragmentTag);
        } else {
            transaction.b(containerId, fragment, fragmentTag);
        }
        transaction.c(fragment);

        transaction.b();
    }

    public boolean hasFragment(String fragmentTag) {
        return findFragment(fragmentTag) != null;
    }

    public Fragment findFragment(String fragmentTag) {
        return fragmentManager.f().a(fragmentTag);
    }

    public boolean isFragmentVisible(String fragmentTag) {
        // hasFragment is checked first so that j() is never called on null.
        return hasFragment(fragmentTag) && findFragment(fragmentTag).j();
    }
}
