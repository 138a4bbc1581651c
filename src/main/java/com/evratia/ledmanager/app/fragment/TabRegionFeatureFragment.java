/*
 * Shows the features held in regionInfos in a RecyclerView through RegionFeatureAdapter, with an
 * ItemTouchHelper driven by ItemTouchCallback on the same adapter and a custom divider between
 * rows. The view is inflated in onCreateView, and the list is built in onActivityCreated, when
 * both the root view and the activity exist.
 */
package com.evratia.ledmanager.app.fragment;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.adapter.RegionFeatureAdapter;
import com.evratia.ledmanager.app.model.RegionInfosUnderNonEditMode;
import com.evratia.ledmanager.ui.ItemTouchCallback;

public class TabRegionFeatureFragment extends Fragment {
    private View rootView;
    private RecyclerView featureList;
    /**
     * Set only through the constructor; when it is null, setupRecycler leaves the list without an
     * adapter or a layout manager.
     */
    public RegionInfosUnderNonEditMode regionInfos;
    private RegionFeatureAdapter adapter;

    public TabRegionFeatureFragment() {
    }

    public TabRegionFeatureFragment(RegionInfosUnderNonEditMode regionInfosUnderNonEditMode) {
        this.regionInfos = regionInfosUnderNonEditMode;
    }

    private void setupRecycler() {
        featureList = (RecyclerView) rootView.findViewById(R.id.recycler_feature);
        if (regionInfos != null) {
            adapter = new RegionFeatureAdapter(getActivity(), regionInfos);
            // The touch callback and the list share one adapter, so touch gestures act on the same
            // data the list shows.
            ItemTouchCallback callback = new ItemTouchCallback(adapter);
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(featureList);
            featureList.setAdapter(adapter);
            featureList.addItemDecoration(new DividerItemDecoration());
            featureList.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_region_feature_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already set when setupRecycler looks up the
        // list.
        setupRecycler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class DividerItemDecoration extends RecyclerView.ItemDecoration {
        public final int[] attrs = new int[]{
                android.R.attr.listDivider
        };
        private Drawable divider;

        public DividerItemDecoration() {
            // Reads the theme's listDivider drawable once and then recycles the TypedArray; this
            // needs the fragment to be attached to an activity.
            TypedArray a = TabRegionFeatureFragment.this.getActivity().obtainStyledAttributes(attrs);
            divider = a.getDrawable(0);
            a.recycle();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reserves one pixel below every row for the divider.
            outRect.set(0, 0, 0, 1);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Each divider starts dp_38 in from the left padding and ends at the right padding. It
            // is drawn below each visible child plus its bottom margin, at the drawable's
            // intrinsic height.
            int left = parent.getPaddingLeft() + TabRegionFeatureFragment.this.getResources().getDimensionPixelSize(R.dimen.dp_38);
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
